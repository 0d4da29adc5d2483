package com.welneno.connect

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import com.squareup.picasso.PicassoProvider
import com.welneno.connect.activities.LoginActivity
import com.welneno.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Base of the app's tests: one stub server for the test JVM, the app's two URL settings pointed
 * at it before Model is first touched, and the host's start-up part for Picasso's provider.
 */
@RunWith(RobolectricTestRunner::class)
abstract class StubTest {

    companion object {
        val stub: StubServer by lazy {
            StubServer.start(0).also {
                System.setProperty("welneno.api.url", it.apiUrl)
                System.setProperty("welneno.image.url", it.imageHost)
            }
        }
    }

    val context: Context get() = ApplicationProvider.getApplicationContext()

    @Before
    fun startHost() {
        stub
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.welneno.connect.com.squareup.picasso")
    }

    /** Runs the main Looper until [done] holds: Retrofit callbacks arrive there, as on a device. */
    fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    fun <T : Activity> start(type: Class<T>, intent: Intent = Intent(context, type)): ActivityController<T> =
        Robolectric.buildActivity(type, intent).setup()

    /** The next activity [from] started, checked to be of [type], and started itself. */
    fun <T : Activity> next(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return start(type, intent).get()
    }

    /** Logs in through LoginActivity, so the prefs hold the member as the app stores them. */
    fun login(mid: String, password: String) {
        val login = start(LoginActivity::class.java).get()
        login.findViewById<EditText>(R.id.username_txt).setText(mid)
        login.findViewById<EditText>(R.id.password_txt).setText(password)
        login.findViewById<Button>(R.id.login_button).performClick()
        until { shadowOf(login).peekNextStartedActivity() != null }
        shadowOf(login).nextStartedActivity
    }

    fun prefs() = context.getSharedPreferences("WELNENO_INFO", Context.MODE_PRIVATE)
}
