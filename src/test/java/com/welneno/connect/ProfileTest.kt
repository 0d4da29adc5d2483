/*
 * Tests ProfileViewActivity for another member and for the logged-in member: masked contact
 * details, edit buttons, sending interest, shortlisting, the paid contact reveal and its ph_access
 * quota in prefs, and the toasts after failed calls. It also opens a profile and a photo from
 * ShortlistedActivity cards and checks PhotoViewerActivity's pages and slideshow teardown. open
 * starts the screen with a mid extra and waits until loading and the contact check are over. After
 * taps, the server's lists are read straight through Model.welnenoApiServices.
 */
package com.welneno.connect

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator
import com.welneno.connect.activities.PhotoViewerActivity
import com.welneno.connect.activities.ProfileViewActivity
import com.welneno.connect.services.Model
import com.welneno.connect.ui.home.ShortlistedActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate
import java.time.Period

/** Profile screen, photo viewer and opening both from a card. */
class ProfileTest : StubTest() {

    /**
     * The eight edit buttons: all are shown on one's own profile and none on anyone else's.
     */
    private val edits = listOf(R.id.image_edit, R.id.about_me_edit, R.id.basic_info_edit, R.id.religion_info_edit,
        R.id.professional_info_edit, R.id.contact_info_edit, R.id.family_info_edit, R.id.life_style_edit)

    /** Opens [mid]'s profile and waits until it shows, on another's profile until its contact check answered. */
    private fun open(mid: String): ProfileViewActivity {
        val p = start(ProfileViewActivity::class.java, Intent(context, ProfileViewActivity::class.java).putExtra("mid", mid)).get()
        // Loading is over once the progress bar is gone. On another's profile, the interest layout
        // shows, so the wait also needs the contact check's answer: either the phone view got a
        // click listener or its text is no longer masked.
        until { p.findViewById<View>(R.id.progressBar_profileview).visibility == View.GONE && (!shown(p, R.id.layout_interest) ||
            p.findViewById<View>(R.id.profile_phone).hasOnClickListeners() || "xxxx" !in text(p, R.id.profile_phone)) }
        return p
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun shown(a: Activity, id: Int) = a.findViewById<View>(id).visibility == View.VISIBLE
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    /**
     * !! makes the case fail if the dialog lacks that view.
     */
    private fun dialogText(id: Int) = dialog().findViewById<TextView>(id)!!.text.toString()
    /** Taps Proceed; the dialog posts the click to the main Looper. */
    private fun proceed() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling delivers the posted click so its effects can be asserted.
        shadowOf(Looper.getMainLooper()).idle()
    }
    private fun mids(list: Model.profile_list) = list.profileslist.map { it.mid }

    @Test
    fun showsAnotherProfileMaskedAndOwnWithEditButtons() {
        login("WN103", "karthik123")
        val other = open("WN101")
        // The age is derived at run time from the seeded birth date, so the expected text stays
        // right as today's date moves; Period.years counts whole years only.
        val age = Period.between(LocalDate.parse("1994-03-15"), LocalDate.now()).years
        assertEquals("Arun Kumar", text(other, R.id.profile_fullname))
        assertEquals("$age Years", text(other, R.id.profile_age))
        assertEquals("Hindu, Pillai.", text(other, R.id.profile_religion_caste))
        assertEquals("Coimbatore Main, Tamil Nadu, India.", text(other, R.id.profile_address))
        assertEquals("5 Ft 10 In", text(other, R.id.profile_height))
        assertEquals("Rohini", text(other, R.id.profile_star))
        assertEquals("RS. 75000", text(other, R.id.profile_income))
        assertEquals("Nuclear Family", text(other, R.id.profile_family_type))
        assertEquals("Trekking, Reading", text(other, R.id.profile_hobby))
        // Another member's phone and email are masked.
        assertEquals("+91 xxxxxxxxxx", text(other, R.id.profile_phone))
        assertEquals("xxxxxxxxx@gmail.com", text(other, R.id.profile_email))
        assertTrue(shown(other, R.id.layout_interest))
        assertTrue(edits.none { shown(other, it) })

        val own = open("WN103")
        assertEquals("5 Ft 7 In", text(own, R.id.profile_height))
        // One's own phone shows in full, and the interest layout is hidden.
        assertEquals("+91 9876512345", text(own, R.id.profile_phone))
        assertFalse(shown(own, R.id.layout_interest))
        assertTrue(edits.all { shown(own, it) })
    }

    @Test
    fun unknownMidShowsInvalidPanel() {
        login("WN103", "karthik123")
        // WN999 has no profile at the stub: the screen toasts "Failed to fetch" and swaps the main
        // layout for the invalid panel.
        val p = open("WN999")
        assertTrue(shown(p, R.id.profile_invalid))
        assertFalse(shown(p, R.id.profile_layout_main))
        assertEquals("Failed to fetch", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun sendInterestAndShortlistAreRecorded() {
        login("WN103", "karthik123")
        val p = open("WN106")
        p.findViewById<View>(R.id.interest_button).performClick()
        until { text(p, R.id.interest_button_text) == "Interest Sent" }
        // Once sent, the interest button stays unclickable, and 106's pending inbox at the server
        // lists the sender.
        assertFalse(p.findViewById<View>(R.id.interest_button).isClickable)
        val inbox = Model.welnenoApiServices.interestInboxPending(Model.profile_list_data("106", 0)).execute().body()!!
        assertTrue("WN103" in mids(inbox))

        p.findViewById<View>(R.id.shortlist_button).performClick()
        until { text(p, R.id.shortlist_button_text) == "Shortlisted" }
        val shortlist = Model.welnenoApiServices.getShortlisted(Model.profile_list_data("103", 0)).execute().body()!!
        assertTrue("WN106" in mids(shortlist))
    }

    @Test
    fun contactDetailsRefusedWhenUnpaidOrOutOfQuota() {
        login("WN103", "karthik123")
        val unpaid = open("WN110")
        unpaid.findViewById<View>(R.id.profile_phone).performClick()
        assertEquals("Payment Alert", dialogText(androidx.appcompat.R.id.alertTitle))
        assertEquals("Payment Not Yet Done!", dialogText(android.R.id.message))

        // Paid with a quota of zero, a tap on the email (as on the phone) goes through the Proceed
        // dialog. Proceeding then only toasts the limit, and the phone stays masked.
        prefs().edit().putString("payment", "paid").putInt("ph_access", 0).commit()
        val noQuota = open("WN110")
        noQuota.findViewById<View>(R.id.profile_email).performClick()
        proceed()
        assertEquals("Phone Number View Limit Exceeded", ShadowToast.getTextOfLatestToast())
        assertEquals("+91 xxxxxxxxxx", text(noQuota, R.id.profile_phone))
    }

    @Test
    fun paidProceedRevealsRecordsAndSpendsQuota() {
        login("WN103", "karthik123")
        // With a quota of 2, the dialog reports 2 left. Proceed reveals the phone and email,
        // lowers ph_access to 1 and adds WN109 to 103's viewed list.
        prefs().edit().putString("payment", "paid").putInt("ph_access", 2).commit()
        val p = open("WN109")
        p.findViewById<View>(R.id.profile_phone).performClick()
        assertEquals("Karthik Raja - WN103", dialogText(androidx.appcompat.R.id.alertTitle))
        assertTrue(dialogText(android.R.id.message).startsWith("Numbers left in same Matrimony = 2"))
        proceed()
        assertEquals("+91 9876578901", text(p, R.id.profile_phone))
        assertEquals("lakshmi.narayanan@example.com", text(p, R.id.profile_email))
        assertEquals(1, prefs().getInt("ph_access", -1))
        val viewed = Model.welnenoApiServices.getViewed(Model.profile_list_data("103", 0)).execute().body()!!
        assertTrue("WN109" in mids(viewed))

        // A later open of the same profile still shows the phone and also the parent number.
        val later = open("WN109")
        assertEquals("+91 9876578901", text(later, R.id.profile_phone))
        assertEquals("9443090123", text(later, R.id.profile_parent_no))
    }

    @Test
    fun cardOpensProfileAndAcceptedPhotoOnly() {
        // Only the member id is stored; the shortlist shows two cards, WN102 and WN104.
        prefs().edit().putString("id", "101").commit()
        val list = start(ShortlistedActivity::class.java).get()
        val rv = list.findViewById<RecyclerView>(R.id.shortlisted_recyclerview)
        until { rv.childCount == 2 }
        val row = { mid: String -> (0 until 2).map { rv.getChildAt(it) }.first { it.findViewById<TextView>(R.id.txt_mid).text == mid } }

        // A tap on the card body (l2) opens the profile, with the card's mid as the extra.
        row("WN102").findViewById<LinearLayout>(R.id.l2).performClick()
        val profile = shadowOf(list).nextStartedActivity
        assertEquals(ProfileViewActivity::class.java.name, profile.component!!.className)
        assertEquals("WN102", profile.getStringExtra("mid"))

        // WN104's photo tap starts nothing, while WN102's opens the viewer with its mid and an
        // image URL on the stub's image host.
        row("WN104").findViewById<View>(R.id.img_id).performClick()
        assertNull(shadowOf(list).nextStartedActivity)
        row("WN102").findViewById<View>(R.id.img_id).performClick()
        val photo = shadowOf(list).nextStartedActivity
        assertEquals(PhotoViewerActivity::class.java.name, photo.component!!.className)
        assertEquals("WN102", photo.getStringExtra("mid"))
        assertTrue(photo.getStringExtra("img_url")!!.startsWith(stub.imageHost))
    }

    @Test
    fun photoViewerPagesPassedImageAndAcceptedAlbumsOnly() {
        login("WN103", "karthik123")
        val p = open("WN102")
        p.findViewById<View>(R.id.profile_img_id).performClick()
        val viewer = next(p, PhotoViewerActivity::class.java)
        // Dots are counted in the indicator, two for the passed image plus WN102's accepted album,
        // and they match the pager's page count.
        until { dots(viewer) == 2 }
        assertEquals(2, viewer.findViewById<ViewPager>(R.id.viewPagerPhoto).adapter!!.count)

        // WN104 has no accepted album, so the viewer pages only the passed image.
        val intent = Intent(context, PhotoViewerActivity::class.java).putExtra("mid", "WN104").putExtra("img_url", stub.imageHost + "/x")
        val pending = start(PhotoViewerActivity::class.java, intent).get()
        until { pending.findViewById<ViewPager>(R.id.viewPagerPhoto).adapter != null }
        assertEquals(1, pending.findViewById<ViewPager>(R.id.viewPagerPhoto).adapter!!.count)
    }

    @Test
    fun photoViewerStopsItsSlideshowWhenClosed() {
        val intent = Intent(context, PhotoViewerActivity::class.java).putExtra("mid", "WN102").putExtra("img_url", stub.imageHost + "/x")
        val viewer = start(PhotoViewerActivity::class.java, intent)
        val pager = viewer.get().findViewById<ViewPager>(R.id.viewPagerPhoto)
        until { pager.adapter != null }
        // pager was taken before teardown, so its currentItem can still be read after destroy.
        viewer.pause().stop().destroy()
        Thread.sleep(3000) // the slideshow would turn to page 1 at 2750 ms
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, pager.currentItem)
    }

    /** A failed business fetch or contact check leaves the profile shown; failed taps claim nothing. */
    @Test
    fun failedRequestsToastAndClaimNothing() {
        login("WN103", "karthik123")
        // With getBusiness failing, open ends with one toast and the invalid panel in place of the
        // profile.
        stub.failing += "getBusiness"
        val failed = open("WN101")
        until { ShadowToast.shownToastCount() == 1 }
        assertTrue(shown(failed, R.id.profile_invalid) && !shown(failed, R.id.profile_layout_main))

        stub.failing += "phoneViewedCheck"
        // Started directly and waited on by toast count, because the failed phoneViewedCheck
        // leaves the phone masked.
        val p = start(ProfileViewActivity::class.java, Intent(context, ProfileViewActivity::class.java).putExtra("mid", "WN106")).get()
        until { ShadowToast.shownToastCount() == 2 }
        assertEquals("+91 xxxxxxxxxx", text(p, R.id.profile_phone))

        // Both taps fail, which brings the toasts to four. The buttons keep their labels and stay
        // clickable, so nothing is claimed as sent or shortlisted.
        stub.failing += listOf("sentInterest", "shortlistProfile")
        p.findViewById<View>(R.id.interest_button).performClick()
        p.findViewById<View>(R.id.shortlist_button).performClick()
        until { ShadowToast.shownToastCount() == 4 }
        assertEquals(listOf("Send Interest", "Shortlist"), listOf(text(p, R.id.interest_button_text), text(p, R.id.shortlist_button_text)))
        assertTrue(p.findViewById<View>(R.id.interest_button).isClickable && p.findViewById<View>(R.id.shortlist_button).isClickable)
        assertEquals("Failed to fetch", ShadowToast.getTextOfLatestToast())
    }

    private fun dots(a: Activity): Int {
        val indicator = a.findViewById<WormDotsIndicator>(R.id.worm_dots_indicator_photo)
        // Sums the children of every LinearLayout child of the indicator, which gives the number
        // of dots drawn.
        return (0 until indicator.childCount).map { indicator.getChildAt(it) }.filterIsInstance<LinearLayout>().sumOf { it.childCount }
    }
}
