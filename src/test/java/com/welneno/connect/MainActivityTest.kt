/*
 * Starts MainActivity under Robolectric with StubTest's setup and checks where it routes. With no
 * stored member it routes to LoginActivity and finishes. With a stored member it refreshes the
 * profile into prefs and opens HomeActivity, even when a refresh call fails. Without a network it
 * stays put and toasts.
 */
package com.welneno.connect

import android.net.ConnectivityManager
import android.os.Looper
import android.content.Context
import com.welneno.connect.activities.HomeActivity
import com.welneno.connect.activities.LoginActivity
import com.welneno.connect.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class MainActivityTest : StubTest() {

    /**
     * Advances the main looper by 2000 ms of virtual time, so the screen's delayed start and its
     * API callbacks run before anything is asserted.
     */
    private fun launch(): MainActivity {
        val main = start(MainActivity::class.java).get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        return main
    }

    @Test
    fun withNoStoredUserRoutesToLogin() {
        val main = launch()
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertEquals(true, main.isFinishing)
    }

    @Test
    fun withStoredUserRefreshesProfileAndOpensHome() {
        // commit writes the values before the activity starts and reads them.
        prefs().edit().putString("id", "101").putString("domainid", "1001").putString("fullname", "old").commit()
        val main = launch()
        assertEquals(HomeActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // mid and title come from the stub's answers, which shows the refresh wrote them into
        // prefs.
        assertEquals("WN101", prefs().getString("mid", ""))
        assertEquals("Welneno Test Matrimony", prefs().getString("title", ""))
    }

    @Test
    fun withStoredUserWhoseRefreshFailsOpensHomeWithCachedProfile() {
        prefs().edit().putString("id", "101").putString("domainid", "1001").putString("fullname", "old").commit()
        // Each pass marks one of the two refresh calls as failing. Home must still open, and the
        // cached fullname "old" must not be overwritten.
        for (api in listOf("getUser", "getBusiness")) {
            stub.failing += api
            assertEquals(HomeActivity::class.java.name, shadowOf(launch()).nextStartedActivity.component!!.className)
            assertEquals("old", prefs().getString("fullname", ""))
        }
    }

    @Test
    fun withoutNetworkStaysAndSaysSo() {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network info makes the connectivity check report no connection.
        shadowOf(cm).setActiveNetworkInfo(null)
        val main = launch()
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(main).nextStartedActivity)
    }
}
