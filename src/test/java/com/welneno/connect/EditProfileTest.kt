/*
 * Drives the profile edit screens end to end against the stub backend and checks both what the
 * profile screen shows and what the stub has stored afterwards. Each test logs in, opens the
 * member's own profile with own, opens one edit screen through open, changes fields with the
 * Activity extension helpers and finishes through save, which hands the edit screen's result back
 * to the profile. open and save share the request field, so a screen must be opened before it is
 * saved, and only the most recently opened screen can be saved. keep snapshots member 107's record
 * before every test, and putBack posts that snapshot to each update endpoint afterwards, so tests
 * may change that member freely.
 */
package com.welneno.connect

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.*
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.welneno.connect.activities.ProfileViewActivity
import com.welneno.connect.profileEdit.*
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.File
import java.time.Duration

/** The edit screens of member 107's own profile; 107 is put back as it was after each test. */
class EditProfileTest : StubTest() {

    /**
     * Raw JSON of member 107's record as the stub returned it before the test; putBack posts this
     * same string to each update endpoint.
     */
    private lateinit var kept: String
    /**
     * The intent the profile screen most recently started for an edit screen, set by open or
     * directly in a test. save passes it to receiveResult so the profile sees the result as the
     * answer to that request; opening a second screen overwrites it.
     */
    private var request: Intent? = null

    /**
     * Runs before every test, so the snapshot reflects the stub's current state of member 107.
     */
    @Before
    fun keep() { kept = post("search/id", """{"mid":"WN107"}""") }

    @After
    fun putBack() {
        // Each name becomes an endpoint such as "updateimage", and each one receives the whole
        // snapshot. Only member 107 is put back, so members created by a test stay in the stub.
        listOf("image", "aboutme", "basicinfo", "religioninfo", "professionalinfo", "contactinfo", "familyinfo", "lifestyle")
            .forEach { post("update$it", kept) }
    }

    /**
     * Uses a fresh OkHttpClient and a blocking call on the test thread. The path is appended to
     * the base URL as is, so paths here carry no leading slash. body()!! throws if the reply has
     * no body.
     */
    private fun post(path: String, json: String): String = OkHttpClient().newCall(Request.Builder().url(stub.apiUrl + path)
        .post(RequestBody.create(MediaType.parse("application/json"), json)).build()).execute().body()!!.string()

    /**
     * Reads the stored record fresh from the stub on every call, so values can be compared before
     * and after a save.
     */
    private fun stored(mid: String = "WN107") = Gson().fromJson(post("search/id", """{"mid":"$mid"}"""), JsonObject::class.java)

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.texts(vararg ids: Int) = ids.map { text(it) }
    /**
     * Selected item of each spinner in order; null for a spinner with nothing selected.
     */
    private fun Activity.items(vararg ids: Int) = ids.map { spinner(it).selectedItem }
    /**
     * Every item in the spinner's adapter in order, used to find an item's position and to check
     * the lists offered.
     */
    private fun Activity.entries(id: Int) = spinner(id).adapter.let { a -> (0 until a.count).map { a.getItem(it) } }
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.type(id: Int, value: String) = findViewById<EditText>(id).setText(value)
    private fun Activity.spinner(id: Int) = findViewById<Spinner>(id)
    /**
     * Label of the checked button in each radio group; it fails if a group has nothing checked.
     */
    private fun Activity.checked(vararg ids: Int) = ids.map { id -> findViewById<RadioButton>(findViewById<RadioGroup>(id).checkedRadioButtonId).text.toString() }
    /**
     * Selects a spinner item by its label rather than by its position.
     */
    private fun Activity.pick(id: Int, item: String) {
        spinner(id).setSelection(entries(id).indexOf(item))
        // Runs the main looper's pending work, so anything the screen does after a selection has
        // happened before the next step.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Logs in and opens the member's own profile, as from Home. */
    private fun own(mid: String = "WN107", password: String = "joseph123"): ProfileViewActivity {
        // Login comes first, so the profile screen starts with the member's session in place.
        login(mid, password)
        val view = start(ProfileViewActivity::class.java, Intent(context, ProfileViewActivity::class.java).putExtra("mid", mid)).get()
        // The profile screen hides its progress bar once loading has finished; only then are its
        // texts final.
        until { view.findViewById<View>(R.id.progressBar_profileview).visibility == View.GONE }
        return view
    }

    /**
     * Taps a profile edit button and returns the edit screen it started.
     */
    private fun <T : Activity> open(view: ProfileViewActivity, button: Int, type: Class<T>): T {
        view.findViewById<View>(button).performClick()
        // peek leaves the intent queued, so next can still start the screen, while request keeps a
        // copy for save.
        request = shadowOf(view).peekNextStartedActivity()
        return next(view, type)
    }

    /** Taps save, hands the screen's result back to the profile as Android would, waits for [shown]. */
    private fun save(view: ProfileViewActivity, edit: Activity, save: Int,
                     shown: () -> Boolean = { view.findViewById<View>(R.id.progressBar_profileview).visibility == View.GONE }) {
        // The save tap has to finish the edit screen; a screen that refuses the input stays open
        // and the wait below never ends.
        edit.findViewById<View>(save).performClick()
        until { edit.isFinishing }
        assertEquals("Profile Updated Successfully...", ShadowToast.getTextOfLatestToast())
        // Delivers the edit screen's result code and data to the profile as the answer to request,
        // which makes the profile reload.
        shadowOf(view).receiveResult(request, shadowOf(edit).resultCode, shadowOf(edit).resultIntent)
        // The default condition waits for the reload's progress bar to go, and callers pass a
        // check on a changed text instead.
        until(shown)
    }

    /** The camera app's part: writes [bytes] at the URI the screen made, then answers OK. */
    private fun shoot(edit: Activity, target: Int, bytes: ByteArray) {
        // Tapping the image view has to launch the camera; with permissions missing, no capture
        // intent would be queued.
        edit.findViewById<View>(target).performClick()
        val camera = shadowOf(edit).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // The stub camera "writes" by serving the bytes at the EXTRA_OUTPUT URI the screen put
        // into the capture intent, so the screen reads them from there.
        shadowOf(edit.contentResolver).registerInputStream(camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!, ByteArrayInputStream(bytes))
        // The result data is empty because the picture travels through the output URI, not the
        // intent.
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, Intent())
        // Advances the clock in 250 ms steps until the screen has shown the picture it read back.
        until { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); edit.findViewById<ImageView>(target).drawable != null }
    }

    @Test
    fun photoAndHoroscopeAreShotUploadedAndSavedPending() {
        val view = own()
        val edit = open(view, R.id.image_edit, EditImageActivity::class.java)
        edit.click(R.id.edit_image_select)
        val asked = shadowOf(edit).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), asked.requestedPermissions.toList())
        edit.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED, 0))
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast())
        // Drains every started activity; generateSequence stops at the first null, and none of the
        // drained intents may be a capture.
        assertTrue(generateSequence { shadowOf(edit).nextStartedActivity }.none { it.action == MediaStore.ACTION_IMAGE_CAPTURE })

        // Granting at the application level lets the later taps open the camera without asking
        // again.
        shadowOf(context as Application).grantPermissions(*asked.requestedPermissions)
        val photo = File("stubs/avatar_male.png").readBytes()
        val horoscope = File("stubs/avatar_female.png").readBytes()
        shoot(edit, R.id.edit_image_select, photo)
        shoot(edit, R.id.edit_horoscope_select, horoscope)
        save(view, edit, R.id.image_edit_save)
        val m = stored()
        // Both uploads land on the image host, are marked pending, and serve back exactly the
        // bytes shot, labelled as JPEG.
        for ((field, bytes) in listOf("imageurl" to photo, "horoscope" to horoscope)) {
            assertTrue(m[field].asString.startsWith(stub.imageHost + "/"))
            assertEquals("pending", m[field + "status"].asString)
            val blob = OkHttpClient().newCall(Request.Builder().url(m[field].asString).build()).execute()
            assertEquals("image/jpeg", blob.header("Content-Type"))
            assertArrayEquals(bytes, blob.body()!!.bytes())
        }
        // Opening the image screen again passes it the stored horoscope URL as an extra.
        assertEquals(m["horoscope"].asString, open(view, R.id.image_edit, EditImageActivity::class.java).intent.getStringExtra("horoscope"))
    }

    @Test
    fun aboutMe() {
        val view = own()
        val edit = open(view, R.id.about_me_edit, EditAboutActivity::class.java)
        assertEquals("Serves in the Navy at Kochi.", edit.text(R.id.edit_about_text))
        edit.type(R.id.edit_about_text, "Navy technician who loves the sea.")
        // The wait ends only when the profile shows the new text, which shows that the save went
        // through and the profile reloaded.
        save(view, edit, R.id.about_edit_save) { view.text(R.id.profile_about_me) == "Navy technician who loves the sea." }
    }

    @Test
    fun basicInfoNeedsANameAndSavesThePickedDate() {
        val view = own()
        val edit = open(view, R.id.basic_info_edit, EditBasicInfoActivity::class.java)
        assertEquals(listOf("Joseph Antony", "1991-12-24", "A-", "10:05 PM", "Kochi"),
            edit.texts(R.id.edit_fullname_text, R.id.edit_date_text, R.id.edit_blood_group, R.id.edit_birth_time, R.id.edit_birth_place))
        assertEquals(listOf("Relative", "6 Ft 0 In", "82 Kgs", "Heavy", "Wheatish"), edit.items(R.id.edit_profile_created_select, R.id.edit_height_select,
            R.id.edit_weight_select, R.id.edit_body_type_select, R.id.edit_complexion_select))
        assertEquals(listOf("Male", "UnMarried", "Normal"),
            edit.checked(R.id.edit_gender_radio, R.id.edit_mstatus_radio, R.id.edit_physical_status_radio))

        // An empty full name is refused with a field error, and the screen stays open.
        edit.type(R.id.edit_fullname_text, "")
        edit.click(R.id.basic_edit_save)
        assertEquals("Enter FullName", edit.findViewById<EditText>(R.id.edit_fullname_text).error)
        assertFalse(edit.isFinishing)

        edit.type(R.id.edit_fullname_text, "Joseph K Antony")
        edit.click(R.id.edit_date_text)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePickerDialog months start at 0, so month 4 is the fifth month, and the field shows
        // it as 05 once OK is tapped.
        picker.updateDate(1990, 4, 17)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("1990-05-17", edit.text(R.id.edit_date_text))
        edit.pick(R.id.edit_height_select, "5 Ft 10 In")
        edit.pick(R.id.edit_weight_select, "75 Kgs")
        // The third marital-status button is the one shown afterwards as "Divorced".
        edit.findViewById<RadioButton>(R.id.edit_mstatus_radio3).isChecked = true
        save(view, edit, R.id.basic_edit_save)
        assertEquals(listOf("Joseph K Antony", "5 Ft 10 In", "75 Kgs", "Divorced"),
            view.texts(R.id.profile_fullname, R.id.profile_height, R.id.profile_weight, R.id.profile_mstatus))
        // The picked date is stored as midnight UTC in ISO form.
        assertEquals("1990-05-17T00:00:00Z", stored()["dob"].asString)
    }

    @Test
    fun religionListsComeFromTheBusiness() {
        val view = own()
        val edit = open(view, R.id.religion_info_edit, EditReligionInfoActivity::class.java)
        // The religion lists are filled from a fetch, so the test waits until the member's caste
        // is selected before reading them.
        until { edit.spinner(R.id.edit_caste_select).selectedItem != null }
        assertEquals(listOf("Hindu", "Muslim", "Christian"), edit.entries(R.id.edit_religion_select))
        // The screen opens with the member's stored choices selected.
        assertEquals(listOf("Christian", "Roman Catholic", "Revati", "Meenam (Pisces)", "No"), edit.items(R.id.edit_religion_select,
            R.id.edit_caste_select, R.id.edit_star_select, R.id.edit_raasi_select, R.id.edit_dosham_select))
        assertEquals("Latin Catholic", edit.text(R.id.edit_subcaste_text))

        edit.pick(R.id.edit_religion_select, "Hindu")
        edit.pick(R.id.edit_caste_select, "Nadar")
        edit.pick(R.id.edit_star_select, "Rohini")
        edit.pick(R.id.edit_raasi_select, "Rishabam (Taurus)")
        edit.pick(R.id.edit_dosham_select, "Don't Know")
        edit.type(R.id.edit_subcaste_text, "Gramani")
        edit.type(R.id.edit_gothra_text, "Kashyapa")
        save(view, edit, R.id.religion_edit_save) { view.text(R.id.profile_religion) == "Hindu" }
        // Only the text before the bracket of the picked raasi, "Rishabam", appears on the
        // profile.
        assertEquals(listOf("Nadar", "Gramani", "Rohini", "Rishabam", "Don't Know", "Kashyapa"), view.texts(R.id.profile_caste,
            R.id.profile_subcaste, R.id.profile_star, R.id.profile_raasi, R.id.profile_dosham, R.id.profile_gothra))
    }

    @Test
    fun professionalInfoSavesMonthlyIncomeAsYearly() {
        val view = own()
        val edit = open(view, R.id.professional_info_edit, EditProfessionalInfoActivity::class.java)
        assertEquals(listOf("Diploma", "Defence"), edit.items(R.id.edit_education_select, R.id.edit_employee_select))
        assertEquals(listOf("Mechanical Engineering", "Government Polytechnic Kochi", "Navy technician", "45000"), edit.texts(R.id.edit_edu_details_text,
            R.id.edit_college_text, R.id.edit_occupation_text, R.id.edit_income_text))
        edit.pick(R.id.edit_education_select, "B.E / B.Tech")
        edit.pick(R.id.edit_employee_select, "Private")
        edit.type(R.id.edit_edu_details_text, "Marine Engineering")
        edit.type(R.id.edit_college_text, "CUSAT")
        edit.type(R.id.edit_occupation_text, "Marine engineer")
        edit.type(R.id.edit_income_text, "50000")
        // The profile shows the monthly figure with an "RS. " prefix.
        save(view, edit, R.id.professional_edit_save) { view.text(R.id.profile_income) == "RS. 50000" }
        assertEquals(listOf("B.E / B.Tech", "Marine Engineering", "CUSAT", "Marine engineer", "Private"), view.texts(R.id.profile_education,
            R.id.profile_edu_details, R.id.profile_instution, R.id.profile_occupation, R.id.profile_employed_in))
        // Income is entered monthly and stored yearly: 50000 × 12 = 600000.
        assertEquals(600000, stored()["income"].asInt)
    }

    @Test
    fun contactInfoLooksUpThePincode() {
        val view = own()
        val edit = open(view, R.id.contact_info_edit, EditContactInfoActivity::class.java)
        // The city list only fills once the lookup for the stored pincode has answered.
        until { edit.spinner(R.id.edit_city_select).selectedItem != null }
        assertEquals(listOf("682011", "9876556789", "joseph.antony@example.com"),
            edit.texts(R.id.edit_pincode_text, R.id.edit_mobile_text, R.id.edit_email_text))
        assertEquals(listOf("Ernakulam", "India"), edit.items(R.id.edit_city_select, R.id.edit_citizenship_select))
        edit.type(R.id.edit_pincode_text, "641001")
        // Typing a new pincode triggers a lookup, and the city list is replaced with that
        // pincode's cities.
        until { edit.cities() == listOf("Coimbatore Main", "Town Hall") }
        edit.pick(R.id.edit_city_select, "Town Hall")
        edit.type(R.id.edit_mobile_text, "9876500107")
        edit.type(R.id.edit_email_text, "joseph.a@example.com")
        save(view, edit, R.id.contact_edit_save) { view.text(R.id.profile_city) == "Town Hall" }
        // The state comes from the pincode lookup, not from the form, and the phone is shown with
        // the +91 code.
        assertEquals(listOf("Tamil Nadu", "+91 9876500107", "joseph.a@example.com"),
            view.texts(R.id.profile_state, R.id.profile_phone, R.id.profile_email))
        assertEquals("641001", stored()["pincode"].asString)
    }

    @Test
    fun saveChecksPincodeThenMobileThenEmail() {
        val edit = open(own(), R.id.contact_info_edit, EditContactInfoActivity::class.java)
        val fields = listOf(R.id.edit_pincode_text, R.id.edit_mobile_text, R.id.edit_email_text).map { edit.findViewById<EditText>(it) }
        edit.type(R.id.edit_pincode_text, "999999")
        // An unknown six-digit pincode gets its error from the lookup's answer, so the test waits
        // for it to arrive.
        until { fields[0].error != null }
        assertEquals("Enter Valid Pincode", fields[0].error)
        // i is the one field expected to carry an error. A five-digit pincode fails first; a valid
        // pincode with an empty mobile fails on mobile; a valid mobile leaves the bad email. Each
        // save reports only the first failing field, in the order pincode, mobile, email.
        for ((i, pincode, mobile) in listOf(Triple(0, "12345", ""), Triple(1, "641001", ""), Triple(2, "641001", "9876556789"))) {
            edit.type(R.id.edit_pincode_text, pincode)
            // Only a six-digit pincode starts a lookup, so the wait applies just to that case.
            until { pincode.length != 6 || edit.cities()?.first() == "Coimbatore Main" }
            edit.type(R.id.edit_mobile_text, mobile)
            edit.type(R.id.edit_email_text, "joseph.example.com")
            // Clearing earlier errors means the assertion below sees only what this save tap set.
            fields.forEach { it.error = null }
            edit.click(R.id.contact_edit_save)
            assertEquals(listOf("Enter Valid Pincode", "Enter Valid Mobile Number", "Enter Valid Email").mapIndexed { j, e -> if (j == i) e else null },
                fields.map { it.error?.toString() })
        }
        assertFalse(edit.isFinishing)
    }

    @Test
    fun familyInfo() {
        val view = own()
        val edit = open(view, R.id.family_info_edit, EditFamilyActivity::class.java)
        // The radio groups open on the stored values.
        assertEquals(listOf("Liberal", "Nuclear Family", "Middle Class"),
            edit.checked(R.id.edit_family_value, R.id.edit_family_type, R.id.edit_family_status))
        assertEquals(listOf("1", "0", "1", "0"), edit.items(R.id.edit_no_of_bro, R.id.edit_no_of_sis, R.id.edit_married_bro, R.id.edit_married_sis))
        assertEquals(listOf("9443078901", "Antony Joseph", "Mary Antony"),
            edit.texts(R.id.edit_parent_no, R.id.edit_father_name, R.id.edit_mother_name))
        // Each index picks one button by its layout id, and the profile shows its label after the
        // save.
        edit.findViewById<RadioButton>(R.id.edit_family_value2).isChecked = true
        edit.findViewById<RadioButton>(R.id.edit_family_type1).isChecked = true
        edit.findViewById<RadioButton>(R.id.edit_family_status2).isChecked = true
        edit.pick(R.id.edit_no_of_bro, "2")
        edit.pick(R.id.edit_no_of_sis, "1")
        edit.type(R.id.edit_parent_no, "9443000107")
        edit.type(R.id.edit_mother_name, "Mary Joseph")
        save(view, edit, R.id.family_edit_save) { view.text(R.id.profile_family_value) == "Traditional" }
        assertEquals(listOf("Joint Family", "Upper Middle Class", "2", "1", "9443000107"), view.texts(R.id.profile_family_type,
            R.id.profile_family_status, R.id.profile_no_of_bro, R.id.profile_no_of_sis, R.id.profile_parent_no))
        assertEquals("Mary Joseph", stored()["mother_name"].asString)
    }

    @Test
    fun lifeStyle() {
        val view = own()
        val edit = open(view, R.id.life_style_edit, EditLifeStyleActivity::class.java)
        val ids = listOf(R.id.edit_hobby_text, R.id.edit_music_text, R.id.edit_sports_text, R.id.edit_food_text)
        // The four text fields open with the stored lifestyle values, in this order.
        assertEquals(listOf("Music, Swimming", "Western, Gospel", "Football", "Non-Vegetarian"), ids.map { edit.text(it) })
        val entered = listOf("Sailing", "Jazz", "Rowing", "Seafood")
        ids.zip(entered).forEach { (id, v) -> edit.type(id, v) }
        save(view, edit, R.id.life_style_edit_save) { view.text(R.id.profile_hobby) == "Sailing" }
        assertEquals(entered, view.texts(R.id.profile_hobby, R.id.profile_music, R.id.profile_sports, R.id.profile_food))
    }

    @Test
    fun justSignedUpMemberSavesBasicAndFamilyWithTheCheckedDefaults() {
        // The number is always ten digits starting with 91, because the millisecond remainder is
        // below 100000000, and it is used for both the mobile number and the email so a rerun does
        // not clash with earlier signups.
        val number = (9100000000L + System.currentTimeMillis() % 100000000L).toString()
        // The template leaves its closing brace off, so presignup closes it directly while signup
        // first appends the OTP fields.
        val signup = """{"domainid":"1001","fullname":"Fresh Member","email":"fresh.$number@example.com","country_code":"+91",
            "contact_no":"$number","password":"fresh123","dob":"1996-02-02","marital_status":"UnMarried","gender":"Male",
            "religion":"Hindu","caste":"Nadar","residing_city":"Town Hall","residing_state":"Tamil Nadu","pincode":"641001","citizenship":"India""""
        val otp = Gson().fromJson(post("presignup", "$signup}"), JsonObject::class.java)
        // signup needs the OTP the stub issued for this number and the details object the
        // presignup returned.
        val mid = Gson().fromJson(post("signup", """$signup,"otp":${stub.otp("+91", number)},"otp_details":${otp["details"]}}"""), JsonObject::class.java)["mid"].asString
        val view = own(mid, "fresh123")
        // Both screens are saved without touching anything, so what is stored is whatever each
        // screen had checked on opening.
        save(view, open(view, R.id.basic_info_edit, EditBasicInfoActivity::class.java), R.id.basic_edit_save)
        save(view, open(view, R.id.family_info_edit, EditFamilyActivity::class.java), R.id.family_edit_save)
        assertEquals(listOf("Male", "UnMarried", "Normal", "Moderate", "Joint Family", "Middle Class"),
            listOf("gender", "marital_status", "physical_status", "family_value", "family_type", "family_status").map { stored(mid)[it].asString })
    }

    /** The contact screen's city list once a pincode lookup has filled it, else null. */
    private fun Activity.cities() = spinner(R.id.edit_city_select).adapter?.let { a -> (0 until a.count).map { a.getItem(it) } }

    /** Taps [target] and answers the camera with [bytes]; [between] runs while the camera app is open. */
    private fun shot(edit: Activity, target: Int, bytes: ByteArray, between: () -> Activity = { edit }): Activity {
        edit.click(target)
        val camera = shadowOf(edit).nextStartedActivityForResult.intent
        // The bytes are registered on the resolver of the returned activity, which may be a
        // recreated instance.
        val back = between()
        shadowOf(back.contentResolver).registerInputStream(camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!, ByteArrayInputStream(bytes))
        shadowOf(back).receiveResult(camera, Activity.RESULT_OK, Intent())
        return back
    }

    @Test
    fun imageCameraNeedsBothPermissionsFailedUploadsKeepTheUrlsAndAShotSurvivesRecreation() {
        val view = own()
        view.click(R.id.image_edit)
        request = shadowOf(view).peekNextStartedActivity()
        // The image screen is started by hand from the queued intent, so that screen keeps its
        // controller and can be recreated later.
        val screen = start(EditImageActivity::class.java, shadowOf(view).nextStartedActivity)
        val edit = screen.get()
        edit.click(R.id.edit_image_select)
        val asked = shadowOf(edit).lastRequestedPermission
        // Granting the camera but denying storage still refuses, so both permissions are needed.
        edit.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED))
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast())
        assertTrue(generateSequence { shadowOf(edit).nextStartedActivity }.none { it.action == MediaStore.ACTION_IMAGE_CAPTURE })

        shadowOf(context as Application).grantPermissions(*asked.requestedPermissions)
        val photo = File("stubs/avatar_male.png").readBytes()
        for (target in listOf(R.id.edit_image_select, R.id.edit_horoscope_select)) {
            ShadowToast.reset()
            // Makes the stub answer the next request whose path matches "/" with a 503, so each
            // upload fails in turn.
            stub.failing += "/"
            shot(edit, target, photo)
            // A failed upload is reported in a toast carrying the status code.
            until { ShadowToast.getTextOfLatestToast() == "Error Occured -- 503" }
        }
        // The screen is recreated while the camera is out, so the result has to reach the new
        // instance.
        val again = shot(edit, R.id.edit_image_select, photo) { screen.recreate().get() }
        until { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); again.findViewById<ImageView>(R.id.edit_image_select).drawable != null }
        save(view, again, R.id.image_edit_save)
        val m = stored()
        assertEquals("pending", m["imageurlstatus"].asString)
        assertArrayEquals(photo, OkHttpClient().newCall(Request.Builder().url(m["imageurl"].asString).build()).execute().body()!!.bytes())
        // The failed horoscope upload leaves the stored horoscope exactly as it was in the
        // snapshot.
        assertEquals(Gson().fromJson(kept, JsonObject::class.java)["horoscope"], m["horoscope"])
    }

    @Test
    fun religionScreenShowsAFailedBusinessFetchAndSendsNothing() {
        val view = own()
        // The failure is armed before the screen opens, so its first fetch of the lists fails.
        stub.failing += "getBusiness"
        val edit = open(view, R.id.religion_info_edit, EditReligionInfoActivity::class.java)
        until { ShadowToast.getTextOfLatestToast() == "Failed to fetch" }
        val dialog = ShadowDialog.getLatestDialog()
        edit.click(R.id.religion_edit_save)
        // The latest dialog is still the same object, so tapping save showed no new dialog.
        assertSame(dialog, ShadowDialog.getLatestDialog())
    }

    @Test
    fun contactSaveNeedsTheAnsweredPincodeInTheField() {
        val edit = open(own(), R.id.contact_info_edit, EditContactInfoActivity::class.java)
        val pincode = edit.findViewById<EditText>(R.id.edit_pincode_text)
        // Waiting for the stored city makes sure the first lookup has answered before the pincode
        // is changed.
        until { edit.spinner(R.id.edit_city_select).selectedItem == "Ernakulam" }
        // Checks that a save tap is refused with the pincode error, after clearing any earlier
        // one.
        fun refused() {
            pincode.error = null
            edit.click(R.id.contact_edit_save)
            assertEquals("Enter Valid Pincode", pincode.error)
        }
        // Seven digits are refused.
        edit.type(R.id.edit_pincode_text, "6820111")
        refused()
        // With the lookup failing, even a well-formed pincode is refused, because no answer has
        // been received for it.
        stub.failing += "pincode"
        edit.type(R.id.edit_pincode_text, "641001")
        until { ShadowToast.getTextOfLatestToast() == "Failed to fetch" }
        refused()
        // Cleared first, so the wait below sees the error set by this lookup and not an older one.
        pincode.error = null
        edit.type(R.id.edit_pincode_text, "999999")
        until { pincode.error != null }
        refused()
        assertFalse(edit.isFinishing)
    }

    @Test
    fun emptyNumbersAreRefusedAndAnUnchangedIncomeKeepsItsYearlyValue() {
        // Sets a yearly income that is not a multiple of 12, on top of the full stored record.
        // putBack restores it after the test.
        post("updateprofessionalinfo", stored().apply { addProperty("income", 540005) }.toString())
        val view = own()
        val family = open(view, R.id.family_info_edit, EditFamilyActivity::class.java)
        val pro = open(view, R.id.professional_info_edit, EditProfessionalInfoActivity::class.java)
        // An empty required number keeps each screen open with an error on that field.
        for ((edit, field, save) in listOf(Triple(family, R.id.edit_parent_no, R.id.family_edit_save), Triple(pro, R.id.edit_income_text, R.id.professional_edit_save))) {
            edit.type(field, "")
            edit.click(save)
            assertNotNull(edit.findViewById<EditText>(field).error)
            assertFalse(edit.isFinishing)
        }
        // 540005 / 12 shows as 45000, and typing that same value back leaves the stored 540005 in
        // place rather than 45000 × 12 = 540000.
        pro.type(R.id.edit_income_text, "45000")
        save(view, pro, R.id.professional_edit_save)
        assertEquals(540005, stored()["income"].asInt)
    }
}
