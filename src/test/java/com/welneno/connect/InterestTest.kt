/*
 * Drives HomeActivity's Interest tab under Robolectric against the stub server from StubTest. The
 * tests check which members each inbox and sent list shows, which action buttons a row offers,
 * paging, and what a failed answer does. Each case logs in and opens the tab through open. Then
 * tab turns the outer Inbox/Sent pager and the inner status pager, finds the status fragment by
 * class through nested fragment managers, and waits until it shows rows or its no-data text. Cases
 * that change state first create fresh pending interests with send, and they read server state
 * straight from Model.welnenoApiServices instead of the screen.
 */
package com.welneno.connect

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.welneno.connect.activities.HomeActivity
import com.welneno.connect.adapters.InterestCardAdapter
import com.welneno.connect.services.Model
import com.welneno.connect.ui.interest.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * Inbox and sent interests, from the Interest tab of HomeActivity. Member 101's seeded lists are
 * only read; changes are made on interests between other members, created here through the stub's
 * sentInterest.
 */
class InterestTest : StubTest() {

    /**
     * Runs main-looper work due within 50 ms of virtual time. Every wait loop here calls it before
     * checking, so posted UI work and API callbacks get delivered between checks.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /**
     * Creates a pending interest between two bare member numbers with a synchronous call; the
     * screens show the same members with a WN prefix.
     */
    private fun send(from: String, to: String) =
        Model.welnenoApiServices.sentInterest(Model.interest_data(from, to, "pending")).execute()

    /**
     * Reads the first page (offset 0) of member id's sent list from the API and answers the listed
     * mids. Kind "accepted" reads the accepted list, and any other kind reads the declined list.
     * This checks the sender's side without opening a second screen.
     */
    private fun sentList(kind: String, id: String) = Model.profile_list_data(id, 0).let {
        (if (kind == "accepted") Model.welnenoApiServices.interestSentAccepted(it)
        else Model.welnenoApiServices.interestSentDeclined(it)).execute().body()!!.profileslist.map { p -> p.mid }
    }

    /** Logs in and opens the Interest tab of the bottom navigation. */
    private fun open(mid: String, password: String): HomeActivity {
        login(mid, password)
        val home = start(HomeActivity::class.java).get()
        // Selecting the item on the BottomNavigationView is what navigates to the interest
        // destination; idle then lets that fragment transaction run.
        home.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_interest
        idle()
        return home
    }

    /**
     * Depth-first search: a fragment of fm is answered if it is of type, otherwise its child
     * fragments are searched, and the result is the first match or null. The status fragments sit
     * inside pager fragments under the nav host, so a flat lookup would not find them.
     */
    private fun <T : Fragment> find(fm: FragmentManager, type: Class<T>): T? = fm.fragments.firstNotNullOfOrNull {
        if (type.isInstance(it)) type.cast(it) else find(it.childFragmentManager, type)
    }

    /** Shows Inbox (0) or Sent (1), then its tab [inner], and waits for the list's rows or its "no data" text. */
    private fun tab(home: HomeActivity, outer: Int, inner: Int, type: Class<out Fragment>): ViewGroup {
        home.findViewById<ViewPager>(R.id.interest_viewpager).currentItem = outer
        // Idling lets the outer page create its views before its inner pager is looked up on the
        // activity.
        idle()
        home.findViewById<ViewPager>(if (outer == 0) R.id.interest_inbox_viewpager else R.id.interest_sent_viewpager)
            .currentItem = inner
        val v = find(home.supportFragmentManager, type)!!.view as ViewGroup
        // && binds tighter than ||, so the wait ends when the list is visible with at least one
        // laid-out row, or when the no-data text is visible.
        until { idle(); list(v).visibility == View.VISIBLE && list(v).childCount > 0 || noData(v).visibility == View.VISIBLE }
        return v
    }

    /**
     * Both helpers go by child position in the fragment's root view, with 0 being the RecyclerView
     * and 2 the no-data TextView; reordering that layout breaks these casts.
     */
    private fun list(v: ViewGroup) = v.getChildAt(0) as RecyclerView
    private fun noData(v: ViewGroup) = v.getChildAt(2) as TextView
    /**
     * Only views currently attached to the RecyclerView, so rows past the laid-out area are
     * missing even when the adapter holds them.
     */
    private fun rows(v: ViewGroup) = list(v).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }
    private fun mids(v: ViewGroup) = rows(v).map { it.findViewById<TextView>(R.id.txt_mid).text.toString() }
    private fun row(v: ViewGroup, mid: String) = rows(v).first { it.findViewById<TextView>(R.id.txt_mid).text == mid }
    /**
     * One Boolean per id, in argument order, true when VISIBLE; for example listOf(true, false,
     * true) means the first and third views show.
     */
    private fun shown(row: View, vararg ids: Int) = ids.map { row.findViewById<View>(it).visibility == View.VISIBLE }

    @Test
    fun inboxPendingPagesNewestFirstWithAcceptAndDecline() {
        // Five senders against a first page of four: the fifth row can only arrive through the
        // scroll below. The newest first means the last one sent, 110, heads the list.
        listOf("102", "104", "106", "108", "110").forEach { send(it, "107") }
        val v = tab(open("WN107", "joseph123"), 0, 0, InterestInboxPendingFragment::class.java)
        val adapter = list(v).adapter!!
        assertEquals(4, adapter.itemCount)
        assertEquals("WN110", mids(v)[0])
        // A pending inbox row shows the inbox block with both accept and decline, and hides the
        // sent block.
        assertEquals(listOf(true, true, true, false), shown(rows(v)[0], R.id.inbox_pending, R.id.accept_button, R.id.decline_button, R.id.sent))
        list(v).scrollToPosition(3)
        // Scrolling to index 3, the last row of the first page, asks for the next page, and the
        // case passes once the adapter holds all five.
        until { idle(); adapter.itemCount == 5 }
    }

    @Test
    fun inboxAcceptedOffersDeclineOnly() {
        // Member 101's seeded accepted inbox, which no case in this class changes.
        val v = tab(open("WN101", "arun123"), 0, 1, InterestInboxAcceptedFragment::class.java)
        assertEquals(listOf("WN104"), mids(v))
        assertEquals(listOf(true, false, true), shown(rows(v)[0], R.id.inbox_pending, R.id.accept_button, R.id.decline_button))
    }

    @Test
    fun inboxDeclinedOffersAcceptOnly() {
        val v = tab(open("WN101", "arun123"), 0, 2, InterestInboxDeclinedFragment::class.java)
        assertEquals(listOf("WN109"), mids(v))
        assertEquals(listOf(true, true, false), shown(rows(v)[0], R.id.inbox_pending, R.id.accept_button, R.id.decline_button))
    }

    @Test
    fun acceptThenDeclineMovesTheInterestAndTheSenderSeesIt() {
        // Uses members 106 and 110, so the seeded 101 lists read by other cases stay as they are.
        send("106", "110")
        val home = open("WN110", "anitha123")
        var v = tab(home, 0, 0, InterestInboxPendingFragment::class.java)
        tap(row(v, "WN106"), R.id.accept_button)
        // Accepting hides only accept: the same row keeps decline, so the answer can still be
        // reversed.
        assertEquals(listOf(false, true), shown(row(v, "WN106"), R.id.accept_button, R.id.decline_button))
        // The sender's sent-accepted list now holds the receiver.
        assertEquals(listOf("WN110"), sentList("accepted", "106"))
        v = tab(home, 0, 1, InterestInboxAcceptedFragment::class.java)
        tap(row(v, "WN106"), R.id.decline_button)
        // Declining from the accepted tab moves the interest on the sender's side, out of
        // sent-accepted and into sent-declined.
        assertEquals(listOf<String>(), sentList("accepted", "106"))
        assertEquals(listOf("WN110"), sentList("declined", "106"))
        v = tab(home, 0, 2, InterestInboxDeclinedFragment::class.java)
        assertEquals(listOf("WN106"), mids(v))
        // Back on Pending the list is reloaded, without the answered interest; 101's stays.
        v = tab(home, 0, 0, InterestInboxPendingFragment::class.java)
        // The pair reads as "WN106 listed, WN101 listed", expected as false, true.
        assertEquals(listOf(false, true), listOf("WN106" in mids(v), "WN101" in mids(v)))
    }

    @Test
    fun sentPendingIsLabelledAndReloadsWithOneScrollListener() {
        val home = open("WN101", "arun123")
        var v = tab(home, 1, 0, InterestSentPendingFragment::class.java)
        assertEquals(listOf("WN110"), mids(v))
        // A sent row hides the inbox block and shows the sent block with only the pending label.
        assertEquals(listOf(false, true, true, false, false), shown(rows(v)[0], R.id.inbox_pending, R.id.sent,
            R.id.sent_pending_text, R.id.sent_accepted_text, R.id.sent_declined_text))
        // Visiting another sent tab and coming back makes Sent Pending load its list again.
        tab(home, 1, 1, InterestSentAcceptedFragment::class.java)
        v = tab(home, 1, 0, InterestSentPendingFragment::class.java)
        // A reload must drop the scroll listener of the adapter it replaces.
        val listeners = RecyclerView::class.java.getDeclaredField("mScrollListeners").apply { isAccessible = true }
        // Reflection reads RecyclerView's private mScrollListeners list, so this check depends on
        // that field name in the RecyclerView library in use.
        assertEquals(1, (listeners.get(list(v)) as List<*>).size)
    }

    @Test
    fun sentAcceptedIsLabelled() {
        val v = tab(open("WN101", "arun123"), 1, 1, InterestSentAcceptedFragment::class.java)
        assertEquals(listOf("WN108"), mids(v))
        assertEquals(listOf(false, true, false, true, false), shown(rows(v)[0], R.id.inbox_pending, R.id.sent,
            R.id.sent_pending_text, R.id.sent_accepted_text, R.id.sent_declined_text))
    }

    @Test
    fun sentDeclinedIsLabelled() {
        val v = tab(open("WN101", "arun123"), 1, 2, InterestSentDeclinedFragment::class.java)
        assertEquals(listOf("WN106"), mids(v))
        assertEquals(listOf(false, true, false, false, true), shown(rows(v)[0], R.id.inbox_pending, R.id.sent,
            R.id.sent_pending_text, R.id.sent_accepted_text, R.id.sent_declined_text))
    }

    @Test
    fun emptyListsShowTheirNoDataText() {
        val home = open("WN107", "joseph123")
        listOf(Triple(0, 1, InterestInboxAcceptedFragment::class.java), Triple(0, 2, InterestInboxDeclinedFragment::class.java),
            Triple(1, 0, InterestSentPendingFragment::class.java), Triple(1, 1, InterestSentAcceptedFragment::class.java),
            Triple(1, 2, InterestSentDeclinedFragment::class.java)).forEach { (outer, inner, type) ->
            val v = tab(home, outer, inner, type)
            // The fragment's class name labels a failure. The expected pair is list hidden and
            // no-data text shown.
            assertEquals(type.simpleName, listOf(false, true), listOf(list(v).visibility == View.VISIBLE, noData(v).visibility == View.VISIBLE))
        }
    }

    /** Taps [button] and waits for the answer to swap it away. */
    private fun tap(row: View, button: Int) {
        // The click only sends the request; the answer arrives later, which is why the wait is on
        // the button turning GONE.
        row.findViewById<View>(button).performClick()
        until { idle(); row.findViewById<View>(button).visibility == View.GONE }
    }

    @Test
    fun aFailedAnswerKeepsBothButtonsAndSaysSo() {
        send("105", "109")
        val v = tab(open("WN109", "lakshmi123"), 0, 0, InterestInboxPendingFragment::class.java)
        // From here on the stub's interestAction is marked as failing, so this accept gets a
        // failed answer and the screen toasts "Failed to fetch".
        stub.failing += "interestAction"
        row(v, "WN105").findViewById<View>(R.id.accept_button).performClick()
        until { idle(); ShadowToast.getTextOfLatestToast() == "Failed to fetch" }
        // After the failure, neither button is hidden.
        assertEquals(listOf(true, true), shown(row(v, "WN105"), R.id.accept_button, R.id.decline_button))
    }

    @Test
    fun aRowBoundAfterAnAnswerShowsTheButtonsOfItsList() {
        // Member 103's interest to 109 is walked through all three lists: accepted from Pending,
        // declined from Accepted, then accepted again from Declined.
        listOf("103", "105").forEach { send(it, "109") }
        val home = open("WN109", "lakshmi123")
        listOf(Triple(0, InterestInboxPendingFragment::class.java, R.id.accept_button),
            Triple(1, InterestInboxAcceptedFragment::class.java, R.id.decline_button),
            Triple(2, InterestInboxDeclinedFragment::class.java, R.id.accept_button)).forEach { (inner, type, button) ->
            val v = tab(home, 0, inner, type)
            until { idle(); "WN103" in mids(v) } // the tab's reload, not the list it showed before
            tap(row(v, "WN103"), button)
            // The holder of the answered row, whose buttons were just changed by the tap.
            val holder = list(v).getChildViewHolder(row(v, "WN103")) as InterestCardAdapter.MyViewHolder
            // As a scroll does: the holder is bound again, to the list's first row.
            (list(v).adapter as InterestCardAdapter).bindViewHolder(holder, 0)
            // Rebinding must restore the list's own buttons and not keep the answered state. Inner
            // 0 expects both buttons, 1 (Accepted) decline only, and 2 (Declined) accept only.
            assertEquals(type.simpleName, listOf(inner != 1, inner != 2), shown(holder.itemView, R.id.accept_button, R.id.decline_button))
        }
    }

    /** Makes [path]'s next answer a 503 at the end of the list; the next scroll to the end fetches that page: 4 rows, then 5. */
    private fun failOnce(v: ViewGroup, path: String) {
        // The toast count is taken before the failure is set, so any new toast marks the failed
        // page.
        val toasts = ShadowToast.shownToastCount()
        stub.failing += path
        // Index 3 is the last row of a four-row first page, so this scroll asks for the next page,
        // which fails.
        list(v).scrollToPosition(3)
        until { idle(); ShadowToast.shownToastCount() > toasts }
        // The failed page adds nothing, and the list keeps its four rows.
        assertEquals(4, list(v).adapter!!.itemCount)
        // Scrolling back to the top and then to the end again gives the list a new arrival at its
        // end, which must ask for the same page again; that page holds the fifth row.
        list(v).scrollToPosition(0)
        idle()
        list(v).scrollToPosition(3)
        until { idle(); list(v).adapter!!.itemCount == 5 }
    }

    /** Member 105's inbox, which no other case reads: five interests, pending, then declined. */
    @Test
    fun inboxPendingAndDeclinedFetchAFailedPageAgain() {
        // Five senders give a four-row first page plus one more, the shape failOnce expects.
        val senders = listOf("102", "104", "108", "109", "110")
        senders.forEach { send(it, "105") }
        val home = open("WN105", "irfan123")
        failOnce(tab(home, 0, 0, InterestInboxPendingFragment::class.java), "interestlist/pending")
        // Declines all five through the API, so the declined inbox holds the same five members for
        // the second check.
        senders.forEach { Model.welnenoApiServices.interestAction(Model.interest_data(it, "105", "declined")).execute() }
        failOnce(tab(home, 0, 2, InterestInboxDeclinedFragment::class.java), "interestlist/declined")
    }
}
