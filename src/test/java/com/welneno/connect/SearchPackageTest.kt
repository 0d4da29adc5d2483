/*
 * Logs in as member 101 and drives HomeActivity's Search and Packages tabs. The checks cover the
 * search form's spinner lists with castes that follow the chosen religion, form, id and keyword
 * searches that open result activities, paging of result lists, and the package cards with their
 * indicator row. tab reaches the current destination through the nav host's
 * primaryNavigationFragment. searchPage then turns the search pager and picks that page's fragment
 * by class. One case edits the stub's stored business by reflection inside a try that restores it.
 */
package com.welneno.connect

import android.content.Intent
import android.graphics.Paint
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import com.welneno.connect.activities.HomeActivity
import com.welneno.connect.activities.ProfileViewActivity
import com.welneno.connect.adapters.ProfileCardAdapter
import com.welneno.connect.services.Data
import com.welneno.connect.ui.search.IdSearchFragment
import com.welneno.connect.ui.search.KeywordSearchActivity
import com.welneno.connect.ui.search.KeywordSearchFragment
import com.welneno.connect.ui.search.RegularSearchActivity
import com.welneno.connect.ui.search.RegularSearchFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Search tab (form, by id, by keyword) and Packages tab, as member 101, read-only. */
class SearchPackageTest : StubTest() {

    /**
     * Runs main-looper work due within 100 ms of virtual time; waitFor calls it before every
     * check, so callbacks arrive between checks.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun waitFor(done: () -> Boolean) = until { settle(); done() }

    /**
     * Set by tab and read by cases that check which activity the search pages started.
     */
    private lateinit var home: HomeActivity

    /** Logs in as 101 and opens the bottom-navigation tab [id]; answers its fragment. */
    private fun tab(id: Int): Fragment {
        login("WN101", "arun123")
        home = start(HomeActivity::class.java).get()
        home.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = id
        settle()
        // The nav host's child manager holds the shown destination as its
        // primaryNavigationFragment.
        return home.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.primaryNavigationFragment!!
    }

    /** The view of the Search tab's page [index] (0 Search, 1 By Id, 2 By Keyword). */
    private fun searchPage(index: Int): View {
        val search = tab(R.id.navigation_search)
        search.requireView().findViewById<ViewPager>(R.id.search_viewpager).currentItem = index
        settle()
        // The index picks the page's fragment class; anything outside 0 to 2 throws.
        val type = listOf(RegularSearchFragment::class, IdSearchFragment::class, KeywordSearchFragment::class)[index]
        return search.childFragmentManager.fragments.first { type.isInstance(it) }.requireView()
            .also { v -> if (index == 0) waitFor { v.findViewById<Spinner>(R.id.religion_select).adapter != null } }
    }

    /**
     * Reads every spinner item as text. A spinner without an adapter throws here, which is why
     * searchPage(0) waits for the religion adapter.
     */
    private fun items(v: View, id: Int) = v.findViewById<Spinner>(id).adapter.let { a -> (0 until a.count).map { a.getItem(it).toString() } }

    private fun pick(v: View, id: Int, item: String) {
        val spinner = v.findViewById<Spinner>(id)
        // check fails with the item's name when the item is not listed, instead of selecting index
        // -1.
        spinner.setSelection(items(v, id).indexOf(item).also { check(it >= 0) { item } })
        settle()
    }

    /**
     * allvalues is the adapter's whole list, including rows not laid out.
     */
    private fun mids(list: RecyclerView) = (list.adapter as ProfileCardAdapter).allvalues.map { it.mid }

    /** Waits for the first page, then scrolls to the end until [total] rows are loaded. */
    private fun pages(list: RecyclerView, first: Int, total: Int) {
        // For example, pages(list, 4, 6) waits for 4 rows, scrolls to index 3 (the last one) and
        // waits for 6.
        waitFor { list.adapter?.itemCount == first }
        list.scrollToPosition(first - 1)
        waitFor { list.adapter!!.itemCount == total }
    }

    @Test
    fun searchFormFillsItsListsAndCastesFollowTheReligion() {
        val form = searchPage(0)
        assertEquals(Data.agelist.toList(), items(form, R.id.age_from))
        assertEquals(Data.agelist.toList(), items(form, R.id.age_to))
        assertEquals(Data.lang.toList(), items(form, R.id.mtongue_select))
        assertEquals(Data.country.toList(), items(form, R.id.country_living_select))
        assertEquals(Data.education.toList(), items(form, R.id.education_select))
        // The dosham list gets "Any" in front of Data.dosham.
        assertEquals(listOf("Any") + Data.dosham, items(form, R.id.dosham_select))
        assertEquals(Data.heightname.toList(), items(form, R.id.height_from))
        assertEquals(Data.heightname.toList(), items(form, R.id.height_to))
        assertEquals(Data.star.toList(), items(form, R.id.star_select))
        assertEquals(listOf("Hindu", "Muslim", "Christian"), items(form, R.id.religion_select))
        // Castes arrive after the religion list; the first one shown belongs to Hindu, the first
        // religion.
        waitFor { items(form, R.id.caste_select).isNotEmpty() }
        assertEquals(listOf("Brahmin", "Chettiar", "Mudaliar", "Nadar", "Pillai", "Vanniyar"), items(form, R.id.caste_select))
        // Picking another religion replaces the caste list.
        pick(form, R.id.religion_select, "Christian")
        assertEquals(listOf("Roman Catholic", "Protestant", "CSI", "Pentecost"), items(form, R.id.caste_select))
        pick(form, R.id.religion_select, "Muslim")
        assertEquals(listOf("Sunni", "Shia", "Rowther"), items(form, R.id.caste_select))
    }

    @Test
    fun searchShowsTheMatchesPageByPageOrNoData() {
        val form = searchPage(0)
        pick(form, R.id.age_from, "20")
        pick(form, R.id.age_to, "60")
        pick(form, R.id.religion_select, "Muslim")
        pick(form, R.id.caste_select, "Sunni")
        pick(form, R.id.height_to, "6 Ft 0 In")
        form.findViewById<CheckBox>(R.id.mstatus_checkbox2).isChecked = true
        form.findViewById<Button>(R.id.search_button).performClick()
        // The filter matches only WN106.
        var results = next(home, RegularSearchActivity::class.java)
        var list = results.findViewById<RecyclerView>(R.id.search_recyclerview)
        waitFor { list.adapter != null }
        assertEquals(listOf("WN106"), mids(list))

        form.findViewById<CheckBox>(R.id.mstatus_checkbox2).isChecked = false
        form.findViewById<CheckBox>(R.id.mstatus_checkbox1).isChecked = true // 106 is not married
        form.findViewById<Button>(R.id.search_button).performClick()
        results = next(home, RegularSearchActivity::class.java)
        waitFor { results.findViewById<View>(R.id.noDataRsearch).visibility == View.VISIBLE }
        // With no match, the results screen shows its no-data text and never sets an adapter.
        assertNull(results.findViewById<RecyclerView>(R.id.search_recyclerview).adapter)

        // The form always sends a religion and a caste, and no seeded caste has two women; without
        // those extras the screen searches "Any": every woman, 4 then 2.
        val all = Intent(context, RegularSearchActivity::class.java).putExtra("minage", 18).putExtra("maxage", 60)
        list = start(RegularSearchActivity::class.java, all).get().findViewById(R.id.search_recyclerview)
        // Every woman at the stub: a first page of 4, then 2 more after scrolling.
        pages(list, 4, 6)
        assertEquals(listOf("WN102", "WN104", "WN106", "WN108", "WN109", "WN110"), mids(list))
    }

    @Test
    fun byIdNeedsAnIdAndOpensThatProfile() {
        val page = searchPage(1)
        // An id of only spaces counts as empty: the page toasts and starts no activity.
        page.findViewById<EditText>(R.id.search_id).setText("  ")
        page.findViewById<Button>(R.id.id_search_button).performClick()
        assertEquals("Please enter Matrimony id", ShadowToast.getTextOfLatestToast())
        // peekNextStartedActivity leaves the queue as it is, unlike nextStartedActivity.
        assertNull(shadowOf(home).peekNextStartedActivity())
        page.findViewById<EditText>(R.id.search_id).setText("WN102")
        page.findViewById<Button>(R.id.id_search_button).performClick()
        val profile = next(home, ProfileViewActivity::class.java)
        waitFor { profile.findViewById<TextView>(R.id.profile_fullname).text.toString() == "Priya Sundaram" }
    }

    @Test
    fun byKeywordNeedsAKeywordAndPagesItsMatches() {
        val page = searchPage(2)
        // An empty keyword is refused the same way.
        page.findViewById<Button>(R.id.keyword_search_button).performClick()
        assertEquals("Please Enter Keyword", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(home).peekNextStartedActivity())
        page.findViewById<EditText>(R.id.search_keyword).setText("a")
        page.findViewById<Button>(R.id.keyword_search_button).performClick()
        val list = next(home, KeywordSearchActivity::class.java).findViewById<RecyclerView>(R.id.ksearch_recyclerview)
        pages(list, 4, 6)
        assertEquals(listOf("WN102", "WN104", "WN106", "WN108", "WN109", "WN110"), mids(list)) // the men match "a" too

        // A keyword no profile matches leaves the results screen on its no-data text.
        page.findViewById<EditText>(R.id.search_keyword).setText("Astronaut")
        page.findViewById<Button>(R.id.keyword_search_button).performClick()
        val none = next(home, KeywordSearchActivity::class.java)
        waitFor { none.findViewById<View>(R.id.noDataKsearch).visibility == View.VISIBLE }
    }

    /**
     * The seven indicators, in card order: two Gold, two Diamond, two Platinum, then Till
     * Marriage.
     */
    private val indicators = listOf(R.id.pay_g1, R.id.pay_g2, R.id.pay_d1, R.id.pay_d2, R.id.pay_p1, R.id.pay_p2, R.id.pay_tm)

    /** The ids of the indicators shown, and of the one lit (white text). */
    private fun lit(v: View) = indicators.filter { v.findViewById<View>(it).visibility == View.VISIBLE } to
        indicators.single { v.findViewById<TextView>(it).currentTextColor == ContextCompat.getColor(context, R.color.colorWhite) }

    /** Each page's card, in page order: title, months, contacts, struck price, price, % off. */
    private fun cards(v: View): List<List<String>> {
        // instantiateItem into a throwaway FrameLayout builds each page's card without the pager
        // showing it.
        val adapter = v.findViewById<ViewPager>(R.id.viewPager).adapter!!
        return (0 until adapter.count).map { i ->
            val card = adapter.instantiateItem(FrameLayout(context), i) as View
            // Masking with STRIKE_THRU_TEXT_FLAG tests just that bit, so other paint flags on the
            // struck price do not matter.
            assertEquals(Paint.STRIKE_THRU_TEXT_FLAG, card.findViewById<TextView>(R.id.pay_off_amount).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG)
            listOf(R.id.pay_title, R.id.pay_months, R.id.details_line_3, R.id.pay_off_amount, R.id.pay_amount, R.id.pay_per)
                .map { card.findViewById<TextView>(it).text.toString() }
        }
    }

    /** The Packages tab's view, once its cards are in. */
    private fun packages() = tab(R.id.navigation_package).requireView()
        .also { v -> waitFor { v.findViewById<ViewPager>(R.id.viewPager).adapter != null } }

    private fun turn(v: View, page: Int) {
        v.findViewById<ViewPager>(R.id.viewPager).currentItem = page
        settle()
    }

    @Test
    fun packagesShowOneCardPerTierAndTheIndicatorFollows() {
        val v = packages()
        // With every tier enabled, all seven indicators show and the first, pay_g1, is lit.
        assertEquals(indicators to R.id.pay_g1, lit(v))
        assertEquals(listOf(
            listOf("Gold", "3 Months", "View 20 contact numbers", "Rs. 3500", "Rs. 2999", "15% off"),
            listOf("Gold", "6 Months", "View 40 contact numbers", "Rs. 6000", "Rs. 4999", "17% off"),
            listOf("Diamond", "3 Months", "View 35 contact numbers", "Rs. 5000", "Rs. 3999", "21% off"),
            listOf("Diamond", "6 Months", "View 70 contact numbers", "Rs. 8500", "Rs. 6999", "18% off"),
            listOf("Platinum", "3 Months", "View 50 contact numbers", "Rs. 7000", "Rs. 5999", "15% off"),
            listOf("Platinum", "6 Months", "View 100 contact numbers", "Rs. 12000", "Rs. 9999", "17% off"),
            listOf("Till Marriage", "24 Months", "View 250 contact numbers", "Rs. 20000", "Rs. 14999", "26% off")),
            cards(v))
        // With all tiers shown, the lit indicator follows the page index: page 6 is pay_tm and
        // page 2 is pay_d1.
        turn(v, 6)
        assertEquals(indicators to R.id.pay_tm, lit(v))
        turn(v, 2)
        assertEquals(indicators to R.id.pay_d1, lit(v))
    }

    /** The stub's business 1001, changed here only inside a try that restores it. */
    private fun business(): JsonObject {
        // Reflection reads the stub's private store and its businesses list. It answers the live
        // JsonObject whose id equals Data.domainid, so edits change what the stub serves next.
        val store = stub.javaClass.getDeclaredField("store").apply { isAccessible = true }.get(stub)
        @Suppress("UNCHECKED_CAST")
        val all = store.javaClass.getDeclaredField("businesses").apply { isAccessible = true }.get(store) as List<JsonObject>
        // single throws unless exactly one business has that id.
        return all.single { it.get("id").asString == Data.domainid }
    }

    @Test
    fun packagesLeaveOutTiersNotEnabledAndTheirIndicators() {
        val business = business()
        // The old values are kept before any change so that the finally block can put them back.
        val saved = listOf("goldenb", "tillenb").associateWith { business.get(it) }
        try {
            // "no" for Gold and an empty value for Till Marriage both leave those tiers out.
            business.addProperty("goldenb", "no")
            business.addProperty("tillenb", "")
            val v = packages()
            // Only the four remaining indicators show, and pay_d1 is lit first. Page 3 lights
            // pay_p2, so the indicator goes by the shown tiers, not by fixed positions.
            assertEquals(listOf(R.id.pay_d1, R.id.pay_d2, R.id.pay_p1, R.id.pay_p2) to R.id.pay_d1, lit(v))
            assertEquals(listOf("Diamond", "Diamond", "Platinum", "Platinum"), cards(v).map { it[0] })
            turn(v, 3)
            assertEquals(R.id.pay_p2, lit(v).second)
        } finally {
            // Restoring in finally keeps the changed business from outlasting this case, even when
            // an assertion fails.
            saved.forEach { (k, value) -> business.add(k, value) }
        }
    }

    @Test
    fun aFailedResultsPageIsFetchedAtTheNextScroll() {
        login("WN101", "arun123")
        val all = Intent(context, RegularSearchActivity::class.java).putExtra("minage", 18).putExtra("maxage", 60)
        val list = start(RegularSearchActivity::class.java, all).get().findViewById<RecyclerView>(R.id.search_recyclerview)
        // The first page holds 4 of the 6 women.
        waitFor { list.adapter?.itemCount == 4 }
        val toasts = ShadowToast.shownToastCount()
        // Marks the results endpoint as failing; the scroll to index 3 asks for page two and gets
        // a toast instead.
        stub.failing += "search/regular"
        list.scrollToPosition(3)
        waitFor { ShadowToast.shownToastCount() > toasts }
        // Scrolling back up lets pages reach the end again, so the same page is fetched and the
        // list grows to 6.
        list.scrollToPosition(0)
        pages(list, 4, 6)
    }

    @Test
    fun packagesAndSearchFormSayWhenTheBusinessCannotBeFetched() {
        login("WN101", "arun123")
        home = start(HomeActivity::class.java).get()
        // For each tab, the toast count is taken and getBusiness is marked as failing before
        // selecting the tab, so the new toast must come from that tab's business fetch.
        listOf(R.id.navigation_package, R.id.navigation_search).forEach {
            val toasts = ShadowToast.shownToastCount()
            stub.failing += "getBusiness"
            home.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = it
            waitFor { ShadowToast.shownToastCount() > toasts }
            assertEquals("Failed to fetch", ShadowToast.getTextOfLatestToast())
        }
    }
}
