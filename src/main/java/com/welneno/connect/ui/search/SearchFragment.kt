package com.welneno.connect.ui.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.welneno.connect.R
import com.welneno.connect.adapters.SearchPagerAdapter

/**
 * Bottom-navigation Search screen: Search, By Id and By Keyword tabs.
 */
class SearchFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_search, container, false)
        (activity as AppCompatActivity).supportActionBar!!.show()
        val viewPager = v.findViewById<ViewPager>(R.id.search_viewpager)
        // Pages are nested in this fragment, so they belong to its child fragment manager.
        viewPager.adapter = SearchPagerAdapter(v.context, childFragmentManager)
        v.findViewById<TabLayout>(R.id.search_tabs).setupWithViewPager(viewPager)
        return v
    }
}
