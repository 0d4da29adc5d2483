package com.welneno.connect.adapters

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.welneno.connect.ui.interest.InterestInboxAcceptedFragment
import com.welneno.connect.ui.interest.InterestInboxDeclinedFragment
import com.welneno.connect.ui.interest.InterestInboxPendingFragment

/**
 * Three tabs; each position must map to the same tab in getItem, getPageTitle and getCount.
 */
class InterestInboxPagerAdapter(
    private val context: Context,
    fm: FragmentManager
) : FragmentStatePagerAdapter(fm) {

    // This determines the fragment for each tab
    override fun getItem(position: Int): Fragment {
        // A new fragment is built on every call, and the pager saves and restores its state.
        // Position 2 reaches the else branch, so Declined depends on it.
        return when (position) {
            0 ->  {
                 InterestInboxPendingFragment()
            }
            1 ->  {
                 InterestInboxAcceptedFragment()
            }else -> InterestInboxDeclinedFragment()
        }
    }

    // This determines the title for each tab
    override fun getPageTitle(position: Int): CharSequence {
        // Generate title based on item position
        return when (position) {
            0 -> {
                "Pending"
            }
            1 -> {
                "Accepted"
            }else -> {
            "Declined"
            }
        }
    }

    // This determines the number of tabs
    override fun getCount(): Int {
        return 3
    }
}
