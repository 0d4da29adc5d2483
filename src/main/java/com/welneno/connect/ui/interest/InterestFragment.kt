/*
 * Builds the Interest screen. It inflates the layout, shows the host activity's action bar, fills
 * a ViewPager from InterestPagerAdapter and ties the TabLayout to that pager, so tabs and pages
 * follow each other.
 */
package com.welneno.connect.ui.interest

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.welneno.connect.R
import com.welneno.connect.adapters.InterestPagerAdapter

/**
 * Bottom-navigation Interest screen: Inbox and Sent tabs.
 */
class InterestFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        val v = inflater.inflate(R.layout.fragment_interest, container, false)
        (activity as AppCompatActivity).supportActionBar!!.show()
        val viewPager = v.findViewById<ViewPager>(R.id.interest_viewpager)
        // Pages are nested in this fragment, so they belong to its child fragment manager.
        viewPager.adapter = InterestPagerAdapter(v.context, childFragmentManager)
        // Takes tab titles from the adapter's page titles and keeps the selected tab and the
        // current page in step, in both directions.
        v.findViewById<TabLayout>(R.id.interest_tabs).setupWithViewPager(viewPager)
        return v
    }
}
