/*
 * Checks the home screen for a logged-in member: the bottom tabs and toolbar, the avatar popup
 * menu and the screens it opens, the dashboard counts, the paged suggestions, and the four profile
 * lists with their empty states. Other tests cover failed fetches, paging that retries after a
 * failed page, and a reply that arrives after home is destroyed. Most steps go through waitFor,
 * which advances the main looper's clock in 100 ms steps between checks, so network callbacks and
 * image loads can land. menu taps the toolbar avatar and finds the popup's list among the windows
 * attached to the window manager.
 */
package com.welneno.connect

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.core.widget.NestedScrollView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.welneno.connect.activities.AboutUsActivity
import com.welneno.connect.activities.HelpActivity
import com.welneno.connect.activities.HomeActivity
import com.welneno.connect.activities.LoginActivity
import com.welneno.connect.activities.ProfileViewActivity
import com.welneno.connect.activities.TermAndConditionsActivity
import com.welneno.connect.adapters.ProfileCardAdapter
import com.welneno.connect.services.ServiceBuilder
import com.welneno.connect.ui.home.HomeFragment
import com.welneno.connect.ui.home.ShortlistedActivity
import com.welneno.connect.ui.home.ViewedActivity
import com.welneno.connect.ui.home.WhoShortlistedActivity
import com.welneno.connect.ui.home.WhoViewedActivity
import com.welneno.connect.ui.interest.InterestFragment
import com.welneno.connect.ui.packages.PackageFragment
import com.welneno.connect.ui.search.SearchFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import java.time.Duration

/** Home shell, avatar menu, dashboard, suggestions and the four profile lists. */
class HomeTest : StubTest() {

    /**
     * Logs in first so the home screen starts with that member's session.
     */
    private fun home(mid: String, password: String): HomeActivity {
        login(mid, password)
        return start(HomeActivity::class.java).get()
    }

    /** Lets the fake clock run, so layout passes, Picasso batches and Retrofit callbacks happen. */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /**
     * Each check first advances the clock, so work posted for later can finish between attempts.
     */
    private fun waitFor(done: () -> Boolean) = until { settle(); done() }

    /**
     * The page currently shown by the nav host; it throws if the host or its primary fragment is
     * missing.
     */
    private fun page(home: HomeActivity): Fragment =
        home.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment!!

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** Taps the toolbar avatar, then the popup item titled [title], as a user would. */
    private fun menu(home: HomeActivity, title: String) {
        home.findViewById<View>(R.id.mytoolbarImage).performClick()
        settle()
        // The popup is a window of its own, so its list is searched for in every attached window
        // root, and the last list found is used as the popup's.
        val list = Shadow.extract<ShadowWindowManagerImpl>(home.windowManager).views.mapNotNull { listIn(it) }.last()
        // Finds the item by its title; first throws if no item has that title.
        val at = (0 until list.adapter.count).first { (list.adapter.getItem(it) as MenuItem).title == title }
        list.performItemClick(null, at, 0)
    }

    /**
     * Depth-first search that returns the first ListView under v, or null.
     */
    private fun listIn(v: View): ListView? = v as? ListView
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { listIn(g.getChildAt(it)) } }

    private fun avatarColour(mid: String, password: String): Int {
        val avatar = home(mid, password).findViewById<android.widget.ImageView>(R.id.mytoolbarImage)
        // The wait ends once the loaded bitmap is 64 pixels wide, and the colour is then read from
        // its centre pixel.
        waitFor { (avatar.drawable as? BitmapDrawable)?.bitmap?.width == 64 }
        return (avatar.drawable as BitmapDrawable).bitmap.getPixel(32, 32)
    }

    @Test
    fun shellShowsTitleAndAvatarAndMovesBetweenTabs() {
        assertEquals(0xFFF082B4.toInt(), avatarColour("WN104", "divya123")) // photo pending: female placeholder
        assertEquals(0xFF3CA050.toInt(), avatarColour("WN101", "arun123")) // accepted photo
        val home = home("WN101", "arun123")
        val nav = home.findViewById<BottomNavigationView>(R.id.nav_view)
        // The chat tab is not in this member's menu.
        assertNull(nav.menu.findItem(R.id.navigation_chat))
        fun go(id: Int): Fragment { nav.selectedItemId = id; settle(); return page(home) }
        // Titles of every page of the tab's view pager, in order.
        fun titles(f: Fragment, pager: Int) = f.view!!.findViewById<ViewPager>(pager).adapter!!
            .let { a -> (0 until a.count).map { a.getPageTitle(it).toString() } }
        assertTrue(page(home) is HomeFragment)
        assertTrue(go(R.id.navigation_package) is PackageFragment)
        // The package tab hides the action bar, while the other tabs show it again.
        assertFalse(home.supportActionBar!!.isShowing)
        val interest = go(R.id.navigation_interest)
        assertTrue(interest is InterestFragment && home.supportActionBar!!.isShowing)
        assertEquals(listOf("Inbox", "Sent"), titles(interest, R.id.interest_viewpager))
        go(R.id.navigation_package)
        val search = go(R.id.navigation_search)
        assertTrue(search is SearchFragment && home.supportActionBar!!.isShowing)
        assertEquals(listOf("Search", "By Id", "By Keyword"), titles(search, R.id.search_viewpager))
        go(R.id.navigation_package)
        assertTrue(go(R.id.navigation_home) is HomeFragment && home.supportActionBar!!.isShowing)
        assertEquals("Welneno Test Matrimony", home.findViewById<Toolbar>(R.id.mytoolbar).title)
    }

    @Test
    fun myProfileOpensOwnProfile() {
        val home = home("WN101", "arun123")
        menu(home, "My Profile")
        val profile = next(home, ProfileViewActivity::class.java)
        // The profile opened from the menu loads the logged-in member's own name.
        waitFor { text(profile, R.id.profile_fullname) == "Arun Kumar" }
    }

    @Test
    fun aboutUsOpens() {
        val home = home("WN101", "arun123")
        menu(home, "About Us")
        assertEquals(context.getString(R.string.about_us_text), text(next(home, AboutUsActivity::class.java), R.id.about_us_text))
    }

    @Test
    fun termsOpen() {
        val home = home("WN101", "arun123")
        menu(home, "Terms and Conditions")
        assertEquals(context.getString(R.string.terms_text), text(next(home, TermAndConditionsActivity::class.java), R.id.terms_text))
    }

    @Test
    fun helpShowsTheBusinessContact() {
        val home = home("WN101", "arun123")
        menu(home, "Help")
        val help = next(home, HelpActivity::class.java)
        // Help fills its texts from a fetch, so the test waits for the name before reading the
        // rest.
        waitFor { text(help, R.id.help_business_name).isNotEmpty() }
        assertEquals("Welneno Test Matrimony", text(help, R.id.help_business_name))
        assertEquals("12 Gandhi Road, Coimbatore, Tamil Nadu", text(help, R.id.help_business_addr))
        assertEquals("Phone: +91 9840012345", text(help, R.id.help_business_contact))
        assertEquals("Email: help@welneno-test.example", text(help, R.id.help_business_email))
    }

    @Test
    fun logoutClearsPrefsAndOpensLogin() {
        val home = home("WN101", "arun123")
        menu(home, "Logout")
        // Logout empties every stored preference.
        assertTrue(prefs().all.isEmpty())
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, intent.component!!.className)
        // The flags must be exactly these two, so the login screen starts in a fresh task.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, intent.flags)
    }

    @Test
    fun dashboardShowsTheMembersCounts() {
        val home = home("WN101", "arun123")
        // The shortlist count showing is taken as the sign that all counts have arrived.
        waitFor { text(home, R.id.shortlist_text) == "2" }
        assertEquals("Hello Arun Kumar!", text(home, R.id.logged_user_name))
        assertEquals(listOf("1", "1", "2", "2"),
            listOf(R.id.whoviewed_text, R.id.viewed_text, R.id.shortlist_text, R.id.whoshortlist_text).map { text(home, it) })
    }

    @Test
    fun suggestionsLoadTheNextPageAtTheEndOfTheScroll() {
        val home = home("WN101", "arun123")
        val list = home.findViewById<RecyclerView>(R.id.profiles_recyclerview)
        // The first page of suggestions holds 4 profiles.
        waitFor { list.adapter?.itemCount == 4 }
        val scroll = home.findViewById<NestedScrollView>(R.id.home_scorll)
        // Scrolling to the bottom of the scroll view's content loads the next page; this member's
        // total is 6.
        scroll.scrollTo(0, scroll.getChildAt(0).height)
        waitFor { list.adapter!!.itemCount == 6 }
        val shown = (list.adapter as ProfileCardAdapter).allvalues
        assertEquals(listOf("Female"), shown.map { it.gender }.distinct())
        // Six distinct ids means the second page added no duplicates.
        assertEquals(6, shown.map { it.mid }.distinct().size)
    }

    /**
     * Member 108 has five entries in each list (page size 4), in a different order in each, newest
     * first; member 107 has none.
     */
    private fun listScreen(card: Int, type: Class<out Activity>, listId: Int, noData: Int, newestFirst: String) {
        // Member 108 fills the list, and member 107 shows the empty state.
        var home = home("WN108", "mary123")
        home.findViewById<View>(card).performClick()
        var screen = next(home, type)
        val list = screen.findViewById<RecyclerView>(listId)
        waitFor { list.adapter != null }
        // Scrolling to the last loaded card loads the next page, so 4 + 1 = 5 cards.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        waitFor { list.adapter!!.itemCount == 5 }
        assertEquals(newestFirst, (list.adapter as ProfileCardAdapter).allvalues.joinToString(" ") { it.mid })
        assertEquals(View.GONE, screen.findViewById<View>(noData).visibility)

        home = home("WN107", "joseph123")
        home.findViewById<View>(card).performClick()
        screen = next(home, type)
        waitFor { screen.findViewById<View>(noData).visibility == View.VISIBLE }
        // With an empty list, no adapter is set and only the no-data view shows.
        assertNull(screen.findViewById<RecyclerView>(listId).adapter)
    }

    @Test
    fun whoViewedListPagesAndSaysWhenEmpty() = listScreen(R.id.whoviewed_card, WhoViewedActivity::class.java,
        R.id.whoviewed_recyclerview, R.id.noDataWhoViewed, "WP91 WP95 WP94 WP93 WP92")

    @Test
    fun viewedListPagesAndSaysWhenEmpty() = listScreen(R.id.viewed_card, ViewedActivity::class.java,
        R.id.viewed_recyclerview, R.id.noDataViewed, "WP95 WP94 WP93 WP92 WP91")

    @Test
    fun shortlistedListPagesAndSaysWhenEmpty() = listScreen(R.id.shortlist_card, ShortlistedActivity::class.java,
        R.id.shortlisted_recyclerview, R.id.noDataShortlisted, "WP92 WP91 WP95 WP94 WP93")

    @Test
    fun whoShortlistedListPagesAndSaysWhenEmpty() = listScreen(R.id.whoshortlist_card, WhoShortlistedActivity::class.java,
        R.id.whoshortlisted_recyclerview, R.id.noDataWhoShortlisted, "WP93 WP92 WP91 WP95 WP94")

    @Test
    fun helpSaysSoWhenTheBusinessOrItsUserFailsToLoad() {
        // The domain id is put in place by hand, so the help screen can fetch without a login.
        prefs().edit().putString("domainid", "1001").commit()
        for ((n, api) in listOf("getBusiness", "getBusinessUser").withIndex()) {
            stub.failing += api
            val help = start(HelpActivity::class.java).get()
            // Toasts add up across both iterations, so the second failure is the second toast, n +
            // 1 = 2.
            waitFor { ShadowToast.shownToastCount() == n + 1 }
            assertEquals("Failed to fetch", ShadowToast.getTextOfLatestToast())
            // The business name stays empty when either fetch fails.
            assertEquals("", text(help, R.id.help_business_name))
        }
    }

    /** The stub holds its answers until the home screen is gone; the dashboard reply must not crash. */
    @Test
    fun aDashboardReplyAfterLeavingHomeIsDropped() {
        login("WN101", "arun123")
        // Reads private fields by reflection: the stub's store object and ServiceBuilder's static
        // Retrofit instance.
        val store = stub.javaClass.getDeclaredField("store").apply { isAccessible = true }.get(stub)
        val retrofit = ServiceBuilder::class.java.getDeclaredField("retrofit").apply { isAccessible = true }.get(null) as Retrofit
        // The home screen is started and destroyed while the lock is held. The test passes if
        // delivering that reply afterwards throws nothing.
        synchronized(store) { start(HomeActivity::class.java).pause().stop().destroy() } // the stub answers after this
        // Waits until every call on the Retrofit client has finished, then lets the clock deliver
        // their callbacks.
        waitFor { (retrofit.callFactory() as OkHttpClient).dispatcher().runningCallsCount() == 0 }
        settle()
    }

    /** Makes [path]'s next answer a 503 at the end of the list; the next scroll to the end fetches that page. */
    private fun failOnce(path: String, scrollToEnd: (Boolean) -> Unit, items: () -> Int) {
        // The item and toast counts are taken before the failure is armed, so growth in each can
        // be seen.
        val loaded = items()
        val toasts = ShadowToast.shownToastCount()
        stub.failing += path
        scrollToEnd(true)
        // The failed page shows up as one more toast.
        waitFor { ShadowToast.shownToastCount() > toasts }
        // Scrolling away and back again reaches the end a second time, which fetches the page that
        // failed.
        scrollToEnd(false)
        settle()
        scrollToEnd(true)
        waitFor { items() > loaded }
    }

    @Test
    fun aFailedNextPageIsFetchedAtTheNextScroll() {
        var home = home("WN101", "arun123")
        val suggestions = home.findViewById<RecyclerView>(R.id.profiles_recyclerview)
        val scroll = home.findViewById<NestedScrollView>(R.id.home_scorll)
        waitFor { suggestions.adapter?.itemCount == 4 }
        // Here scrolling to the end means the bottom of the scroll view's content, and scrolling
        // away means the top.
        failOnce("profileslist/suggestions", { scroll.scrollTo(0, if (it) scroll.getChildAt(0).height else 0) }) { suggestions.adapter!!.itemCount }
        assertEquals(6, suggestions.adapter!!.itemCount)
        home = home("WN108", "mary123")
        fun screen(card: Int, type: Class<out Activity>, listId: Int, path: String) {
            home.findViewById<View>(card).performClick()
            val list = next(home, type).findViewById<RecyclerView>(listId)
            waitFor { list.adapter?.itemCount == 4 }
            // Position 3 is the last card of the first 4-item page.
            failOnce("profileslist/$path", { list.scrollToPosition(if (it) 3 else 0) }) { list.adapter!!.itemCount }
            // path is the assertion message, so a failure names the list.
            assertEquals(path, 5, list.adapter!!.itemCount)
        }
        screen(R.id.whoviewed_card, WhoViewedActivity::class.java, R.id.whoviewed_recyclerview, "whoviewed")
        screen(R.id.viewed_card, ViewedActivity::class.java, R.id.viewed_recyclerview, "viewed")
        screen(R.id.shortlist_card, ShortlistedActivity::class.java, R.id.shortlisted_recyclerview, "shortlisted")
        screen(R.id.whoshortlist_card, WhoShortlistedActivity::class.java, R.id.whoshortlisted_recyclerview, "whoshortlisted")
    }
}
