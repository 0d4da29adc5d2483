/*
 * Builds a three-tab search pager, mapping each page index to a new search fragment and a tab
 * title. getItem, getPageTitle and getCount must agree on the index mapping.
 */
package com.welneno.connect.adapters

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.welneno.connect.ui.search.IdSearchFragment
import com.welneno.connect.ui.search.KeywordSearchFragment
import com.welneno.connect.ui.search.RegularSearchFragment

class SearchPagerAdapter(private val context: Context,fm:FragmentManager):FragmentPagerAdapter(fm){

    override fun getItem(position: Int): Fragment {

        // Any index other than 0 or 1, including 2, falls through to the keyword search fragment.
        return when(position){

            0 -> RegularSearchFragment()
            1 -> IdSearchFragment()
            else -> KeywordSearchFragment()

        }

    }

    override fun getPageTitle(position: Int): CharSequence? {

        return when(position){

            0 -> "Search"
            1 -> "By Id"
            else -> "By Keyword"

        }
    }

    /**
     * Must match the cases the when-blocks tell apart.
     */
    override fun getCount(): Int {

        return 3

    }

}
