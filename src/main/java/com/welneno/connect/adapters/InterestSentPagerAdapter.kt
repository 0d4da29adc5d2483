/*
 * Supplies a ViewPager with three sent-interest tabs. Positions 0, 1 and 2 map to pending,
 * accepted and declined in both getItem and getPageTitle, so each fragment lines up with its
 * title. getCount limits pages to 0 through 2, and FragmentStatePagerAdapter calls getItem for a
 * new fragment whenever a page must be built.
 */
package com.welneno.connect.adapters

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.welneno.connect.ui.interest.InterestSentAcceptedFragment
import com.welneno.connect.ui.interest.InterestSentDeclinedFragment
import com.welneno.connect.ui.interest.InterestSentPendingFragment

class InterestSentPagerAdapter(
    private val context: Context,
    fm: FragmentManager
) : FragmentStatePagerAdapter(fm) {

    // This determines the fragment for each tab
    override fun getItem(position: Int): Fragment {
        // Any position outside 0 to 2 falls back to the pending fragment, matching the title
        // fallback below.
        return when (position) {
            0 ->  {
                InterestSentPendingFragment()
            }
            1 ->  {
                InterestSentAcceptedFragment()
            }2 ->  {
            InterestSentDeclinedFragment()
            }else -> InterestSentPendingFragment()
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
            }2 -> {
            "Declined"
            }else -> {
            "Pending"
            }
        }
    }

    // This determines the number of tabs
    override fun getCount(): Int {
        return 3
    }
}
