package com.welneno.connect.ui.interest

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.welneno.connect.R
import com.welneno.connect.adapters.InterestSentPagerAdapter

/**
 * Interests sent: Pending, Accepted and Declined tabs.
 */
class InterestSentFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_interest_sent, container, false)
        val viewPager = v.findViewById<ViewPager>(R.id.interest_sent_viewpager)
        // Pages are nested in this fragment, so they belong to its child fragment manager.
        viewPager.adapter = InterestSentPagerAdapter(v.context, childFragmentManager)
        v.findViewById<TabLayout>(R.id.interest_sent_tabs).setupWithViewPager(viewPager)
        return v
    }
}
