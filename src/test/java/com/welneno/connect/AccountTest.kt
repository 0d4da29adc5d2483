/*
 * Drives the real login, forgot-password and signup activities under Robolectric. The tests type
 * into fields and click views, then read the outcome from toasts, field errors, the latest dialog
 * and the next started intent. The helpers build on each other: loginScreen starts from
 * MainActivity, forgotScreen and openSignup begin there, and register fills and submits the signup
 * form. Each networked click goes through send, so assertions run only after the reply has been
 * handled. Some tests change the stub's state by resetting a password or creating members, so
 * resetPassword puts the original password back in its finally block.
 */
package com.welneno.connect

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.welneno.connect.activities.ForgotPasswordActivity
import com.welneno.connect.activities.HomeActivity
import com.welneno.connect.activities.LoginActivity
import com.welneno.connect.activities.MainActivity
import com.welneno.connect.activities.SignupActivity
import com.welneno.connect.services.Data
import com.welneno.connect.services.Model
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Log in, reset a password and sign up, each from the app's start through the stub. */
class AccountTest : StubTest() {

    /**
     * Advances the main looper's clock by ms and runs every post that falls due in that span.
     * loginScreen uses 2000 ms before expecting LoginActivity, and the resend tests use 30000 ms
     * before the link becomes enabled.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)
    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()
    /**
     * Null while the field shows no error, so callers can both read a message and wait for one to
     * appear.
     */
    private fun error(a: Activity, id: Int) = a.findViewById<EditText>(id).error?.toString()
    private fun toast() = ShadowToast.getTextOfLatestToast()
    /**
     * Reads the message of the latest dialog; the cast or the !! throws if that dialog is not an
     * AlertDialog with a message view.
     */
    private fun dialog() = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString()
    /**
     * Lists the spinner adapter's items by toString, in adapter order.
     */
    private fun items(a: Activity, id: Int) = a.findViewById<Spinner>(id).adapter.let { ad -> (0 until ad.count).map { ad.getItem(it).toString() } }
    private fun shown(a: Activity, id: Int) = a.findViewById<View>(id).visibility == View.VISIBLE
    /**
     * Takes the next started intent off the shadow's queue; null when nothing was started, which
     * the failure tests use to show that no screen opened.
     */
    private fun started(a: Activity) = shadowOf(a).nextStartedActivity?.component?.className

    /** Clicks [id], then runs the main Looper until the request's progress dialog is gone. */
    private fun send(a: Activity, id: Int) {
        click(a, id)
        // Captured right after the click, so the wait follows the progress dialog this click
        // opened, even if a result dialog becomes the latest one afterwards.
        val progress = ShadowDialog.getLatestDialog()
        until { !progress.isShowing }
    }

    /** The app's start: with no stored member, MainActivity routes to LoginActivity. */
    private fun loginScreen(): LoginActivity {
        val main = start(MainActivity::class.java).get()
        // Lets MainActivity's delayed routing run before next looks for LoginActivity.
        idle(2000)
        return next(main, LoginActivity::class.java)
    }

    /**
     * Starts a fresh LoginActivity on each call and returns it, so callers can read its toast or
     * started intent.
     */
    private fun logIn(user: String, password: String) = start(LoginActivity::class.java).get().also {
        type(it, R.id.username_txt, user)
        type(it, R.id.password_txt, password)
        send(it, R.id.login_button)
    }

    private fun forgotScreen(login: LoginActivity = loginScreen()): ForgotPasswordActivity {
        // WN105 is the member whose reset OTP the tests read from 9876534567.
        type(login, R.id.username_txt, "WN105")
        send(login, R.id.linkForgot)
        return next(login, ForgotPasswordActivity::class.java)
    }

    private fun openSignup(): SignupActivity = loginScreen().let {
        click(it, R.id.linkRegister)
        next(it, SignupActivity::class.java)
    }

    /** The signup form, once the business's religions have arrived. */
    private fun signupScreen() = openSignup().also { s -> until { s.findViewById<Spinner>(R.id.new_religion_select).adapter != null } }

    /** Types a pincode and waits for its lookup: a new city list, or the field's error. */
    private fun pincode(s: SignupActivity, code: String) {
        // The current adapter is kept so the wait ends only when a different adapter object is
        // set; the old error is cleared first so a stale error cannot end the wait at once.
        val city = s.findViewById<Spinner>(R.id.new_city_select).adapter
        s.findViewById<EditText>(R.id.new_pincode).error = null
        type(s, R.id.new_pincode, code)
        until { error(s, R.id.new_pincode) != null || s.findViewById<Spinner>(R.id.new_city_select).adapter !== city }
    }

    /** Fills the form as a new male member. */
    private fun fill(s: SignupActivity, email: String, phone: String) {
        type(s, R.id.new_name, "New Member")
        type(s, R.id.new_email, email)
        type(s, R.id.new_phone, phone)
        type(s, R.id.new_password, "new123")
        // 641001 is the pincode for which signupForm shows two cities, so the form gets a city
        // list.
        pincode(s, "641001")
    }

    /** Fills the form and sends it; presignup answers with the OTP panel. */
    private fun register(email: String, phone: String) = signupScreen().also {
        fill(it, email, phone)
        send(it, R.id.register_button)
        assertTrue(shown(it, R.id.register_otp_layout))
    }

    /** The OTP last sent to this +91 number, as the member reads it from the SMS. */
    private fun sms(number: String) = stub.otp("+91", number)!!

    /** Runs [action], the next answer of [path] (if any) failing: the app says "Failed to fetch" and stays. */
    private fun <T> failing(path: String?, action: () -> T): T {
        // Toasts are counted first, so only a toast shown after the action ends the wait.
        val shown = ShadowToast.shownToastCount()
        // A null path queues no stub failure, for actions where the app shows "Failed to fetch"
        // without one.
        path?.let { stub.failing += it }
        return action().also {
            until { ShadowToast.shownToastCount() > shown }
            assertEquals("Failed to fetch", toast())
        }
    }

    /**
     * Always differs from the real OTP; 123456 gives "654321", and any other code gives "123456".
     */
    private fun wrong(otp: Int) = if (otp == 123456) "654321" else "123456"

    private fun assertOpens(a: Activity, type: Class<*>) {
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        // The flags must be exactly NEW_TASK and CLEAR_TASK, so the opened screen replaces the
        // whole task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.flags)
    }

    @Test
    fun logInNeedsBothFieldsAndTheRightPassword() {
        val login = loginScreen()
        // A plain click is enough here because the empty-field check answers with a toast before
        // any request.
        click(login, R.id.login_button)
        assertEquals("Enter Username and Password", toast())
        type(login, R.id.username_txt, "WN102")
        type(login, R.id.password_txt, "wrong")
        send(login, R.id.login_button)
        assertEquals("Username and Password Incorrect", toast())
        type(login, R.id.password_txt, "priya123")
        send(login, R.id.login_button)
        assertOpens(login, HomeActivity::class.java)
        // A successful login stores these four preferences.
        assertEquals(listOf("102", "WN102", "Female", "Welneno Test Matrimony"),
            listOf("id", "mid", "gender", "title").map { prefs().getString(it, "") })
    }

    @Test
    fun forgotPasswordSendsOtp() {
        val login = loginScreen()
        click(login, R.id.linkForgot)
        assertEquals("Enter Username", error(login, R.id.username_txt))
        type(login, R.id.username_txt, "WN999")
        send(login, R.id.linkForgot)
        assertEquals("No member found for WN999", dialog())
        val extras = forgotScreen(login).intent
        assertEquals("105", extras.getStringExtra("id"))
        // The intent carries 0 as otp, so the code can only be read from the SMS the stub
        // recorded.
        assertEquals(0, extras.getIntExtra("otp", -1))
        // The recorded OTP is a six-digit number.
        assertTrue(sms("9876534567") in 100000..999999)
        assertEquals(9876534567L, extras.getLongExtra("contact_no", 0L))
        assertEquals("+91", extras.getStringExtra("country_code"))
    }

    @Test
    fun resetPassword() {
        val reset = forgotScreen()
        val otp = sms("9876534567")
        try {
            // Each click shows one local error, in this order: OTP, password, repeated password,
            // then mismatch; only after all of them pass does the request go out.
            click(reset, R.id.forgot_button)
            assertEquals("Enter OTP", error(reset, R.id.forgot_otp))
            type(reset, R.id.forgot_otp, wrong(otp))
            click(reset, R.id.forgot_button)
            assertEquals("Enter Password", error(reset, R.id.forgot_password))
            type(reset, R.id.forgot_password, "irfan456")
            click(reset, R.id.forgot_button)
            assertEquals("Enter Password", error(reset, R.id.forgot_re_password))
            type(reset, R.id.forgot_re_password, "irfan457")
            click(reset, R.id.forgot_button)
            assertEquals("password Mismatched", error(reset, R.id.forgot_re_password))
            type(reset, R.id.forgot_re_password, "irfan456")
            send(reset, R.id.forgot_button)
            // The server refused the wrong OTP, and the next login shows the password was left
            // unchanged.
            assertEquals("Enter Valid Otp", error(reset, R.id.forgot_otp))
            logIn("WN105", "irfan456")
            assertEquals("Username and Password Incorrect", toast())
            type(reset, R.id.forgot_otp, "$otp")
            send(reset, R.id.forgot_button)
            assertEquals("Reset Password Success", toast())
            assertTrue(reset.isFinishing)
            logIn("WN105", "irfan123")
            assertEquals("Username and Password Incorrect", toast())
            assertEquals(HomeActivity::class.java.name, started(logIn("WN105", "irfan456")))
        } finally {
            Model.welnenoApiServices.preforgotpassword(Model.forgot_data("WN105", Data.domainid)).execute()
            Model.welnenoApiServices.forgotpassword(Model.reset_pwd_data("105", "irfan123", "2020-02-02", "${sms("9876534567")}")).execute()
        }
    }

    @Test
    fun resendResetOtp() {
        val reset = forgotScreen()
        val link = reset.findViewById<TextView>(R.id.linkResendOTP)
        // The link starts disabled, with a countdown in its text.
        assertFalse(link.isEnabled)
        assertTrue(link.text.startsWith("Resend OTP ( "))
        idle(30000)
        assertTrue(link.isEnabled)
        val old = sms("9876534567")
        send(reset, R.id.linkResendOTP)
        assertFalse(link.isEnabled)
        type(reset, R.id.forgot_otp, "$old")
        type(reset, R.id.forgot_password, "irfan123")
        type(reset, R.id.forgot_re_password, "irfan123")
        send(reset, R.id.forgot_button)
        // Resending replaces the OTP, so the earlier code is refused.
        assertEquals("Enter Valid Otp", error(reset, R.id.forgot_otp))
        type(reset, R.id.forgot_otp, "${sms("9876534567")}")
        send(reset, R.id.forgot_button)
        assertEquals("Reset Password Success", toast())
    }

    @Test
    fun linkToRegistration() {
        val login = loginScreen()
        click(login, R.id.linkRegister)
        assertOpens(login, SignupActivity::class.java)
    }

    @Test
    fun signupForm() {
        val s = signupScreen()
        // The mother-tongue list drops "Any", and the country codes appear unchanged.
        assertEquals(Data.lang.drop(1), items(s, R.id.new_mtongue_select))
        assertEquals(Data.country_code.toList(), items(s, R.id.country_code_select))
        assertEquals(listOf("Hindu", "Muslim", "Christian"), items(s, R.id.new_religion_select))
        s.findViewById<Spinner>(R.id.new_religion_select).setSelection(1)
        // Gives the religion selection listener time to run; choosing index 1 loads the Muslim
        // castes.
        idle(100)
        assertEquals(listOf("Sunni", "Shia", "Rowther"), items(s, R.id.new_caste_select))
        val gender = s.findViewById<RadioGroup>(R.id.gender_radio)
        assertEquals(R.id.gender_male, gender.checkedRadioButtonId)
        click(s, R.id.gender_female)
        assertEquals(R.id.gender_female, gender.checkedRadioButtonId)
        click(s, R.id.gender_male)
        pincode(s, "999999")
        assertEquals("Enter Valid Pincode", error(s, R.id.new_pincode))
        pincode(s, "641001")
        assertEquals(listOf("Coimbatore Main", "Town Hall"), items(s, R.id.new_city_select))
        type(s, R.id.new_pincode, "")
        // Each pass clears the field's error, clicks Register, expects that field's message and
        // then fills the field, so the next click reaches the next check. The second email pass
        // shows that a text without "@" is still refused.
        for ((field, text, message) in listOf(Triple(R.id.new_name, "New Member", "Enter Name"),
                Triple(R.id.new_email, "new.member-example.com", "Enter Valid Email"),
                Triple(R.id.new_email, "arun.kumar@example.com", "Enter Valid Email"),
                Triple(R.id.new_phone, "9000000407", "Enter Valid Number"),
                Triple(R.id.new_password, "new123", "Enter Password"),
                Triple(R.id.new_pincode, "641001", "Enter Valid Pincode"))) {
            s.findViewById<EditText>(field).error = null
            click(s, R.id.register_button)
            assertEquals(message, error(s, field))
            type(s, field, text)
        }
        send(s, R.id.register_button)
        assertEquals("Email already registered", dialog())
        assertTrue(s.findViewById<View>(R.id.register_button).isEnabled)
        type(s, R.id.new_email, "new.form@example.com")
        send(s, R.id.register_button)
        assertFalse(shown(s, R.id.register_layout))
        assertTrue(shown(s, R.id.register_otp_layout))
        assertTrue(s.findViewById<TextView>(R.id.linkResendOTP).text.startsWith("Resend OTP ( "))
    }

    @Test
    fun signupOtpCreatesMember() {
        // A wrong OTP gives a dialog, and the right one opens Home with prefs whose mid is "WN"
        // plus the new id; the member can then log in by email.
        val s = register("new.signup@example.com", "9000000408")
        click(s, R.id.register_button1)
        assertEquals("Enter OTP", error(s, R.id.new_otp))
        type(s, R.id.new_otp, wrong(sms("9000000408")))
        send(s, R.id.register_button1)
        assertEquals("Failed to Register user", dialog())
        type(s, R.id.new_otp, "${sms("9000000408")}")
        send(s, R.id.register_button1)
        assertOpens(s, HomeActivity::class.java)
        val id = prefs().getString("id", "")
        assertEquals(listOf("WN$id", "New Member", "Male", "Welneno Test Matrimony"),
            listOf("mid", "fullname", "gender", "title").map { prefs().getString(it, "") })
        assertEquals(HomeActivity::class.java.name, started(logIn("new.signup@example.com", "new123")))
    }

    @Test
    fun signupResendOtp() {
        val s = register("new.resend@example.com", "9000000409")
        val link = s.findViewById<TextView>(R.id.linkResendOTP)
        assertFalse(link.isEnabled)
        idle(30000)
        assertTrue(link.isEnabled)
        // After 30 s the countdown suffix is gone and the link is enabled.
        assertEquals("Resend OTP", link.text.toString())
        val old = sms("9000000409")
        send(s, R.id.linkResendOTP)
        assertFalse(link.isEnabled)
        type(s, R.id.new_otp, "$old")
        send(s, R.id.register_button1)
        assertEquals("Failed to Register user", dialog())
        type(s, R.id.new_otp, "${sms("9000000409")}")
        send(s, R.id.register_button1)
        assertOpens(s, HomeActivity::class.java)
    }

    @Test
    fun backFromOtpToForm() {
        // Back from the OTP panel shows the form again with Register enabled; a bad pincode must
        // still block the next submit.
        val s = register("new.back@example.com", "9000000410")
        click(s, R.id.otp_back)
        assertTrue(shown(s, R.id.register_layout))
        assertFalse(shown(s, R.id.register_otp_layout))
        assertTrue(s.findViewById<View>(R.id.register_button).isEnabled)
        pincode(s, "999999")
        s.findViewById<EditText>(R.id.new_pincode).error = null
        click(s, R.id.register_button)
        assertEquals("Enter Valid Pincode", error(s, R.id.new_pincode))
        pincode(s, "641001")
        send(s, R.id.register_button)
        assertTrue(shown(s, R.id.register_otp_layout))
    }

    @Test
    fun failedBusinessAndPincodeLookupsSayFailedToFetch() {
        // A failing business lookup after login keeps the app on LoginActivity, and one during
        // signup still opens the form.
        assertNull(started(failing("getBusiness") { logIn("WN102", "priya123") }))
        val s = failing("getBusiness") { openSignup() }
        failing("pincode") { type(s, R.id.new_pincode, "641001") }
        fill(s, "new.failed@example.com", "9000000411")
        // The earlier failed pincode lookup leaves the form unable to submit, so Register shows
        // "Failed to fetch" and no OTP panel appears.
        failing(null) { click(s, R.id.register_button) }
        assertFalse(shown(s, R.id.register_otp_layout))
        val r = register("new.failed@example.com", "9000000411")
        type(r, R.id.new_otp, "${sms("9000000411")}")
        // Even with a valid OTP, a failing business lookup keeps Home from opening.
        assertNull(started(failing("getBusiness") { r.also { send(it, R.id.register_button1) } }))
    }

    @Test
    fun linkToLogin() {
        val s = signupScreen()
        // The login link opens LoginActivity with the task-clearing flags.
        click(s, R.id.linkLogin)
        assertOpens(s, LoginActivity::class.java)
    }
}
