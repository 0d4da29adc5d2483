package com.welneno.connect.adapters

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.welneno.connect.ui.interest.InterestInboxFragment
import com.welneno.connect.ui.interest.InterestSentFragment

/**
 * Two tabs: 0 is Inbox and 1 is Sent. getCount keeps positions at 0..1, so the else branches,
 * which repeat Inbox, never run from the pager.
 */
class InterestPagerAdapter(
    private val context: Context,
    fm: FragmentManager
) : FragmentStatePagerAdapter(fm) {

    // This determines the fragment for each tab
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 ->  {
                InterestInboxFragment()
            }
            1 ->  {
                InterestSentFragment()
            }else -> InterestInboxFragment()
        }
    }

    // This determines the title for each tab
    override fun getPageTitle(position: Int): CharSequence {
        // Generate title based on item position
        return when (position) {
            0 -> {
                "Inbox"
            }
            1 -> {
                "Sent"
            }else -> {
            "Inbox"
            }
        }
    }

    // This determines the number of tabs
    override fun getCount(): Int {
        // Raising this needs matching branches in getItem and getPageTitle.
        return 2
    }
}
