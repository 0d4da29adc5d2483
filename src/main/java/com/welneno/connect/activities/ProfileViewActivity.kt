/*
 * Loads one profile by the mid passed in the intent, shows it section by section, and changes the
 * screen depending on whether the viewer is looking at their own profile or someone else's. The
 * flow runs from onCreate to getprofile. getprofile chains a second request for the profile's
 * business and only then calls setDisplay and editProfile. For another person's profile,
 * setDisplay wires the interest and shortlist buttons and starts phone_view_check, and paid
 * viewers can spend a stored view count in enablePhone to reveal contact details. The viewer's own
 * identity and counts come from the shared preferences file read in onCreate, and edit screens
 * return through request code 101 to trigger a reload.
 */
package com.welneno.connect.activities

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.StrictMode
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.welneno.connect.services.AmbryServiceBuilder
import com.welneno.connect.R
import com.welneno.connect.profileEdit.EditAboutActivity
import com.welneno.connect.profileEdit.EditBasicInfoActivity
import com.welneno.connect.profileEdit.EditContactInfoActivity
import com.welneno.connect.profileEdit.EditFamilyActivity
import com.welneno.connect.profileEdit.EditImageActivity
import com.welneno.connect.profileEdit.EditLifeStyleActivity
import com.welneno.connect.profileEdit.EditProfessionalInfoActivity
import com.welneno.connect.profileEdit.EditReligionInfoActivity
import com.welneno.connect.services.Model.business_data
import com.welneno.connect.services.Model.id_search_data
import com.welneno.connect.services.Model.interest_data
import com.welneno.connect.services.Model.list
import com.welneno.connect.services.Model.welnenoApiServices
import com.welneno.connect.services.Model.phone_viewed
import com.welneno.connect.services.Model.phone_viewed_check
import com.welneno.connect.services.Model.profile
import com.welneno.connect.services.Model.resetPwdRes
import com.welneno.connect.services.Model.shortlist_data

import java.text.SimpleDateFormat
import java.util.Calendar

import com.squareup.picasso.Picasso

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds the viewer's own identity fields, read once in onCreate. The viewed profile itself is
 * never stored as a field; it is passed to every method that needs it, and only business is kept
 * from the network responses.
 */
class ProfileViewActivity : AppCompatActivity() {

    /**
     * Visible while either request of getprofile is in flight; hidden on each success or failure
     * branch of that chain.
     */
    lateinit var progress_bar:ProgressBar
    /**
     * The mid of the profile being viewed, taken from the intent extra "mid". onActivityResult
     * reuses it to reload the same profile.
     */
    lateinit var smid:String
    /**
     * The viewer's own id from preferences. setDisplay compares it with profile.id to choose
     * between the owner view and the visitor view, and it is sent as the sender in the interest,
     * shortlist and phone-view requests.
     */
    lateinit var id:String
    /**
     * The viewer's own mid, used in the enablePhone dialog title and in the phone_viewed record.
     * Inside getprofile, the parameter of the same name shadows it.
     */
    lateinit var mid:String
    /**
     * The viewer's own domainid. enablePhone compares it with the viewed profile's domainid to
     * choose which of the two view counts to spend.
     */
    lateinit var domainid:String
    /**
     * The viewer's own name, shown in the enablePhone dialog title and sent in the phone_viewed
     * record.
     */
    lateinit var fullname:String
    /**
     * Only the exact value "paid" lets a tap on a masked contact field open enablePhone; any other
     * value shows the payment alert instead.
     */
    lateinit var payment:String
    /**
     * Remaining views for profiles whose domainid equals the viewer's. It is read from preferences
     * with a default of 0 and shown in the enablePhone dialog.
     */
    var ph_access=0
    /**
     * Remaining views for profiles whose domainid differs from the viewer's; also defaults to 0.
     */
    var ph_access_other=0
    /**
     * The viewer's own business title from preference key "title". It is sent next to the viewed
     * profile's business.title in the phone_viewed record.
     */
    lateinit var own_business_title:String
    /**
     * Assigned only in the success branch of the business request in getprofile, before setDisplay
     * runs. enablePhone reads business.title, and it can only be reached from listeners that
     * setDisplay installs, so the field is set by then.
     */
    lateinit var business: list

    /**
     * Allows every operation on the thread it is applied to. onCreate installs it on the main
     * thread, which lets the blocking call_phone.execute() in enablePhone run there instead of
     * being rejected by Android's default thread policy.
     */
    val policy: StrictMode.ThreadPolicy = StrictMode.ThreadPolicy.Builder().permitAll().build()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be inflated before any findViewById call below.
        setContentView(R.layout.activity_profile_view)


        // The extra is required: if it is missing, the !! throws and the activity does not start.
        smid = intent.getStringExtra("mid")!!

        // setThreadPolicy applies to the current thread, here the main thread, and stays in force
        // after this activity is gone.
        StrictMode.setThreadPolicy(policy)

        var toolbar = findViewById<androidx.appcompat.widget.Toolbar>(R.id.profile_toolbar)
        setSupportActionBar(toolbar)
        var ab: ActionBar = this.supportActionBar!!
        // The toolbar title is blanked; the viewed mid is shown in its own TextView on the next
        // lines.
        ab.title = ""
        var toolbartext:TextView = findViewById(R.id.profile_toolbar_mid)
        toolbartext.text = smid
        // The Up arrow is handled by onSupportNavigateUp.
        ab.setDisplayHomeAsUpEnabled(true)
        progress_bar = findViewById(R.id.progressBar_profileview)

        // The viewer's own session values. The non-null "" defaults keep the !! calls from
        // throwing when a key has never been written.
        val sharedPreferences = getSharedPreferences("WELNENO_INFO", AppCompatActivity.MODE_PRIVATE)
        id = sharedPreferences.getString("id","")!!
        mid = sharedPreferences.getString("mid","")!!
        fullname=sharedPreferences.getString("fullname","")!!
        domainid=sharedPreferences.getString("domainid","")!!
        own_business_title=sharedPreferences.getString("title","")!!
        payment=sharedPreferences.getString("payment","")!!
        ph_access=sharedPreferences.getInt("ph_access",0)
        ph_access_other=sharedPreferences.getInt("ph_access_other",0)


        // First load. The same call repeats from onActivityResult after a successful edit.
        getprofile(smid)
    }

    /**
     * Treats the toolbar Up arrow the same as the Back key; returning true reports the navigation
     * as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Every edit screen opened from editProfile uses request code 101. Only a RESULT_OK return
     * reloads the profile, so backing out of an edit leaves the screen unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 101){
            if (resultCode == Activity.RESULT_OK) {
                getprofile(smid)
            }
        }
    }

    /**
     * Fetches the profile for the given mid and, on success, a second record for that profile's
     * domainid. The screen switches from the progress bar to the main layout only after both
     * requests succeed. Every failure branch hides the main layout, shows profile_invalid and a
     * toast.
     */
    private fun getprofile(mid:String){
        // Hidden at the start so that a reload after an earlier failure begins from the progress
        // state.
        findViewById<RelativeLayout>(R.id.profile_invalid).visibility = View.GONE
        progress_bar.visibility=View.VISIBLE
        val data = id_search_data(mid)
        // enqueue runs the request in the background, and Retrofit on Android delivers the
        // callbacks on the main thread, so the views below can be changed directly.
        val call : Call<profile> = welnenoApiServices.getProfile(data)

        call.enqueue(object: Callback<profile> {
            override fun onResponse(call: Call<profile>, response: Response<profile>) {
                // isSuccessful already means a 2xx code. The extra test narrows acceptance to
                // exactly 200, so any other 2xx code goes to the failure branch.
                if (response.isSuccessful && response.code() == 200) {
                    // A body with an empty or null id is handled as no profile found.
                    if (response.body()!!.id!=""&&response.body()!!.id!=null){
                        // A fullname of "nodata" is also handled as no profile found, like an
                        // empty id.
                        if (response.body()!!.fullname!="nodata") {
                            val profile = response.body()!!
                            // Picks the header image. The profile's own imageurl is used only when
                            // it is non-empty and its status is exactly "accepted". Otherwise a
                            // fixed path on AmbryServiceBuilder.URL is used: one for gender "Male"
                            // and another for every other gender value. For example, an uploaded
                            // image whose status is anything but "accepted" still shows the fixed
                            // image.
                            var pic_url = if (profile.imageurl!="" && profile.imageurlstatus == "accepted") {
                                profile.imageurl
                            } else if (profile.gender=="Male"){
                                AmbryServiceBuilder.URL + "/AAEAAQAAAAAAAAAAAAAAJGMxNDMwMzY5LTFjZGYtNDNmMy1hZjAzLWJhMjA5Yzg0YTk3Mg"
                            }
                            else{
                                AmbryServiceBuilder.URL + "/AAEAAQAAAAAAAAAAAAAAJGVlYWE3NDZiLTk5ZTQtNDExNy05MDhjLTk1MTAxNDgzY2UwOA"
                            }
                            // Picasso loads the image asynchronously, so the text fields below are
                            // filled before the picture appears.
                            Picasso.get().load(pic_url).into(findViewById<ImageView?>(R.id.profile_img_id))
                            findViewById<TextView>(R.id.profile_fullname).text = profile.fullname
                            // dob must match the pattern that getAge parses; the result is a whole
                            // number of years followed by " Years".
                            findViewById<TextView>(R.id.profile_age).text = getAge(profile.dob)+" Years"
                            findViewById<TextView>(R.id.profile_religion_caste).text = profile.religion+", "+profile.caste+"."
                            findViewById<TextView>(R.id.profile_address).text = profile.residing_city+", "+profile.residing_state+", "+profile.country_livingin+"."

                            // The business is looked up by the viewed profile's domainid, not by
                            // the viewer's own domainid.
                            val business_data = business_data(profile.domainid)
                            val business_call = welnenoApiServices.getBusiness(business_data)
                            // The profile shows once its business is known, as the contact view needs it.
                            business_call.enqueue(object: Callback<list> {
                                override fun onResponse(call: Call<list>, response: Response<list>) {
                                    if (response.isSuccessful && response.body() != null) {
                                        // Assigned before setDisplay so that enablePhone,
                                        // reachable only through listeners set later, can read
                                        // business.title.
                                        business= response.body()!!
                                        progress_bar.visibility=View.GONE
                                        findViewById<RelativeLayout>(R.id.profile_invalid).visibility = View.GONE
                                        findViewById<RelativeLayout>(R.id.profile_layout_main).visibility = View.VISIBLE

                                        // setDisplay makes the edit buttons visible only when the
                                        // viewer owns the profile. editProfile then attaches their
                                        // click listeners in both cases.
                                        setDisplay(profile)
                                        editProfile(profile)
                                    }else{
                                        // Without a business record the profile is not shown at
                                        // all, even though the profile request itself succeeded.
                                        progress_bar.visibility=View.GONE
                                        findViewById<RelativeLayout>(R.id.profile_layout_main).visibility = View.GONE
                                        findViewById<RelativeLayout>(R.id.profile_invalid).visibility = View.VISIBLE
                                        Toast.makeText(this@ProfileViewActivity,"Failed to fetch", Toast.LENGTH_LONG).show()
                                    }
                                }
                                // Transport or conversion failure of the business request. The
                                // screen ends in the same invalid view as a bad response, and the
                                // toast includes the throwable's text.
                                override fun onFailure(call: Call<list>, t: Throwable) {
                                    progress_bar.visibility=View.GONE
                                    findViewById<RelativeLayout>(R.id.profile_layout_main).visibility = View.GONE
                                    findViewById<RelativeLayout>(R.id.profile_invalid).visibility = View.VISIBLE
                                    Toast.makeText(this@ProfileViewActivity,"Error Occured ${t.toString()}", Toast.LENGTH_LONG).show()
                                }
                            })

                            // The tap-to-enlarge listener is attached only for a non-blank image
                            // with status "accepted", the same case in which the real image was
                            // chosen above. It is attached right away, before the business request
                            // returns.
                            if (profile.imageurl != "" && !profile.imageurl.isNullOrBlank()){
                                if(profile.imageurlstatus == "accepted") {
                                    findViewById<ImageView>(R.id.profile_img_id).setOnClickListener {
                                        // PhotoViewerActivity receives the image URL and the
                                        // viewed profile's mid.
                                        var imageviewer = Intent(this@ProfileViewActivity, PhotoViewerActivity::class.java)
                                        imageviewer.putExtra("img_url", profile.imageurl)
                                        imageviewer.putExtra("mid", profile.mid)
                                        startActivity(imageviewer)
                                    }
                                }
                            }
                        }else{
                            // Branch for fullname "nodata".
                            progress_bar.visibility=View.GONE
                            findViewById<RelativeLayout>(R.id.profile_layout_main).visibility = View.GONE
                            findViewById<RelativeLayout>(R.id.profile_invalid).visibility = View.VISIBLE
                            Toast.makeText(this@ProfileViewActivity,"Failed to fetch", Toast.LENGTH_LONG).show()
                        }
                    }else{
                        // Branch for an empty or null id.
                        progress_bar.visibility=View.GONE
                        findViewById<RelativeLayout>(R.id.profile_layout_main).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.profile_invalid).visibility = View.VISIBLE
                        Toast.makeText(this@ProfileViewActivity,"Failed to fetch", Toast.LENGTH_LONG).show()
                    }
                }
                else{
                    // Branch for an unsuccessful response or any code other than 200.
                    progress_bar.visibility=View.GONE
                    findViewById<RelativeLayout>(R.id.profile_layout_main).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.profile_invalid).visibility = View.VISIBLE
                    Toast.makeText(this@ProfileViewActivity,"Failed to fetch", Toast.LENGTH_LONG).show()
                }
            }
            // Transport failure of the profile request, such as no connection, a timeout or a body
            // that cannot be converted. It is also logged under the tag "TAG".
            override fun onFailure(call: Call<profile>, t: Throwable) {
                progress_bar.visibility=View.GONE
                findViewById<RelativeLayout>(R.id.profile_layout_main).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.profile_invalid).visibility = View.VISIBLE
                Toast.makeText(this@ProfileViewActivity,"Error Occured ${t.toString()}", Toast.LENGTH_LONG).show()
                Log.d("TAG","Error Occured ${t.toString()}")
            }
        })
    }

    /**
     * Computes whole years between dob and now. It subtracts the calendar years, then subtracts
     * one more if this year's birthday has not yet come. Because && binds tighter than ||, the
     * test reads as "earlier month, or same month and earlier day". Example: born month 6 day 15,
     * today month 6 day 10, years differ by 24, so the result is "23"; on day 15 it is "24".
     */
    fun getAge(dob_str: String): String {
        // 'T' and 'Z' are matched as literal characters, so the time is read in the device's
        // default time zone. A string in any other shape makes parse throw ParseException to the
        // caller.
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
        val date = sdf.parse(dob_str)

        // Both calendars start at the current moment; dob is then moved to the parsed date.
        val dob = Calendar.getInstance()
        val today = Calendar.getInstance()

        dob.time = date

        val year = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR)

        // Calendar months are numbered from 0, but both sides use the same numbering, so the
        // comparisons hold.
        if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH) || today.get(Calendar.MONTH) == dob.get(Calendar.MONTH)
            && today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH)) {
            return (year - 1).toString()
        }
        return  year.toString()
    }

    /**
     * Splits the digits of height: the first digit is feet and the remaining digits are inches.
     * Example: 510 gives "5 Ft 10 In" and 58 gives "5 Ft 8 In". A single-digit value gives an
     * empty inch part, and Int.toString never returns an empty string, so substring(0,1) always
     * has a character to take.
     */
    fun heightcal(height:Int):String{
        var height_str = height.toString()
        var ftonly = height_str.substring(0,1)
        var inonly = height_str.substring(1)
        return "$ftonly Ft $inonly In"
    }

    /**
     * Fills every section of the profile screen. Each text field falls back to "Not Specified"
     * when it is null, empty or whitespace only, while numeric fields such as weight and the
     * sibling counts are printed directly. It then branches on ownership. The owner gets real
     * contact details in black and the edit buttons. A visitor gets masked contact text in blue,
     * the interest row, and the server check in phone_view_check, which may reveal the details or
     * make them tappable.
     */
    fun setDisplay(profile: profile){

        //about_me
        findViewById<TextView>(R.id.profile_about_me).text =
            if(profile.about_me.isNullOrBlank()) "Not Specified" else profile.about_me
        findViewById<TextView>(R.id.profile_created_by).text =
            if(profile.profile_createdby.isNullOrBlank()) "Not Specified" else profile.profile_createdby

        //lifestyle
        findViewById<TextView>(R.id.profile_hobby).text =
            if(profile.interests.isNullOrBlank()) "Not Specified" else profile.interests
        findViewById<TextView>(R.id.profile_sports).text =
            if(profile.sports.isNullOrBlank()) "Not Specified" else profile.sports
        findViewById<TextView>(R.id.profile_music).text =
            if(profile.music.isNullOrBlank()) "Not Specified" else profile.music
        findViewById<TextView>(R.id.profile_food).text =
            if(profile.food.isNullOrBlank()) "Not Specified" else profile.food

        //basic info
        findViewById<TextView>(R.id.profile_age1).text = getAge(profile.dob)+" Years"
        // Gender is shown as is, with no "Not Specified" fallback.
        findViewById<TextView>(R.id.profile_gender).text = profile.gender
        findViewById<TextView>(R.id.profile_weight).text = profile.weight.toString()+" Kgs"
        // heightcal reads height digit by digit; see the example there.
        findViewById<TextView>(R.id.profile_height).text = heightcal(profile.height)
        findViewById<TextView>(R.id.profile_mlang).text =
            if(profile.mother_tongue.isNullOrBlank()) "Not Specified" else profile.mother_tongue
        findViewById<TextView>(R.id.profile_mstatus).text =
            if(profile.marital_status.isNullOrBlank()) "Not Specified" else profile.marital_status
        findViewById<TextView>(R.id.profile_body_type).text =
            if(profile.body_type.isNullOrBlank()) "Not Specified" else profile.body_type
        findViewById<TextView>(R.id.profile_pstatus).text =
            if(profile.physical_status.isNullOrBlank()) "Not Specified" else profile.physical_status
        findViewById<TextView>(R.id.profile_complextion).text =
            if(profile.complexion.isNullOrBlank()) "Not Specified" else profile.complexion
        findViewById<TextView>(R.id.profile_langs).text =
            if(profile.languages_known.isNullOrBlank()) "Not Specified" else profile.languages_known
        findViewById<TextView>(R.id.profile_blood).text =
            if(profile.blood_group.isNullOrBlank()) "Not Specified" else profile.blood_group
        findViewById<TextView>(R.id.profile_birth_time).text =
            if(profile.birth_time.isNullOrBlank()) "Not Specified" else profile.birth_time
        findViewById<TextView>(R.id.profile_birth_place).text =
            if(profile.place_of_birth.isNullOrBlank()) "Not Specified" else profile.place_of_birth

        //religion_info
        findViewById<TextView>(R.id.profile_religion).text =
            if(profile.religion.isNullOrBlank()) "Not Specified" else profile.religion
        findViewById<TextView>(R.id.profile_caste).text =
            if(profile.caste.isNullOrBlank()) "Not Specified" else profile.caste
        findViewById<TextView>(R.id.profile_subcaste).text =
            if(profile.subcaste.isNullOrBlank()) "Not Specified" else profile.subcaste
        findViewById<TextView>(R.id.profile_raasi).text =
            if(profile.raasi.isNullOrBlank()) "Not Specified" else profile.raasi
        findViewById<TextView>(R.id.profile_star).text =
            if(profile.star.isNullOrBlank()) "Not Specified" else profile.star
        findViewById<TextView>(R.id.profile_gothra).text =
            if(profile.gothra.isNullOrBlank()) "Not Specified" else profile.gothra
        findViewById<TextView>(R.id.profile_dosham).text =
            if(profile.dosham.isNullOrBlank()) "Not Specified" else profile.dosham

        //professional info
        findViewById<TextView>(R.id.profile_education).text =
            if(profile.highest_education.isNullOrBlank()) "Not Specified" else profile.highest_education
        findViewById<TextView>(R.id.profile_edu_details).text =
            if(profile.education_details.isNullOrBlank()) "Not Specified" else profile.education_details
        findViewById<TextView>(R.id.profile_instution).text =
            if(profile.college_institution.isNullOrBlank()) "Not Specified" else profile.college_institution
        findViewById<TextView>(R.id.profile_occupation).text =
            if(profile.occupation.isNullOrBlank()) "Not Specified" else profile.occupation
        findViewById<TextView>(R.id.profile_employed_in).text =
            if(profile.employed_in.isNullOrBlank()) "Not Specified" else profile.employed_in
        // Shows income divided by 12 and rounded. For example, an income of 600000 shows "RS.
        // 50000".
        findViewById<TextView>(R.id.profile_income).text = "RS. " + Math.round((profile.income/12).toDouble())

        //contact_info
        findViewById<TextView>(R.id.profile_city).text =
            if(profile.residing_city.isNullOrBlank()) "Not Specified" else profile.residing_city
        findViewById<TextView>(R.id.profile_state).text =
            if(profile.residing_state.isNullOrBlank()) "Not Specified" else profile.residing_state
        findViewById<TextView>(R.id.profile_country).text =
            if(profile.country_livingin.isNullOrBlank()) "Not Specified" else profile.country_livingin
        findViewById<TextView>(R.id.profile_citizen).text =
            if(profile.citizenship.isNullOrBlank()) "Not Specified" else profile.citizenship

        //family_info
        findViewById<TextView>(R.id.profile_family_type).text =
            if(profile.family_type.isNullOrBlank()) "Not Specified" else profile.family_type
        findViewById<TextView>(R.id.profile_family_status).text =
            if(profile.family_status.isNullOrBlank()) "Not Specified" else profile.family_status
        findViewById<TextView>(R.id.profile_family_value).text =
            if(profile.family_value.isNullOrBlank()) "Not Specified" else profile.family_value
        // Sibling counts are printed as numbers, with no fallback text.
        findViewById<TextView>(R.id.profile_no_of_bro).text = profile.no_of_brothers.toString()
        findViewById<TextView>(R.id.profile_no_of_sis).text = profile.no_of_sisters.toString()
        findViewById<TextView>(R.id.profile_no_of_mbro).text = profile.married_brothers.toString()
        findViewById<TextView>(R.id.profile_no_of_msis).text = profile.married_sisters.toString()
        findViewById<TextView>(R.id.profile_asset_details).text =
            if(profile.asset_details.isNullOrBlank()) "Not Specified" else profile.asset_details

        // Owner view: contact details come straight from the profile, with no server check and no
        // view count spent.
        if (profile.id==id){
            findViewById<TextView>(R.id.profile_phone).text = profile.country_code +" "+ profile.contact_no.toString()
            findViewById<TextView>(R.id.profile_email).text = profile.email
            findViewById<TextView>(R.id.profile_parent_no).text = profile.parents_no.toString()
            findViewById<TextView>(R.id.profile_phone).setTextColor(resources.getColor(R.color.colorBlack))
            findViewById<TextView>(R.id.profile_email).setTextColor(resources.getColor(R.color.colorBlack))
            findViewById<TextView>(R.id.profile_parent_no).setTextColor(resources.getColor(R.color.colorBlack))
            // These edit buttons are made visible only here; their listeners come from
            // editProfile.
            findViewById<ImageButton>(R.id.image_edit).visibility = View.VISIBLE
            findViewById<ImageButton>(R.id.about_me_edit).visibility = View.VISIBLE
            findViewById<ImageButton>(R.id.basic_info_edit).visibility = View.VISIBLE
            findViewById<ImageButton>(R.id.professional_info_edit).visibility = View.VISIBLE
            findViewById<ImageButton>(R.id.contact_info_edit).visibility = View.VISIBLE
            findViewById<ImageButton>(R.id.religion_info_edit).visibility = View.VISIBLE
            findViewById<ImageButton>(R.id.family_info_edit).visibility = View.VISIBLE
            findViewById<ImageButton>(R.id.life_style_edit).visibility = View.VISIBLE
            // The interest and shortlist row is hidden on the viewer's own profile.
            findViewById<LinearLayout>(R.id.layout_interest).visibility = View.GONE
        }else{
            // Visitor view starts masked, and phone_view_check may replace it once the server
            // answers. The masked email text is the same fixed string whatever the real address
            // is.
            findViewById<TextView>(R.id.profile_phone).text = profile.country_code +" xxxxxxxxxx"
            findViewById<TextView>(R.id.profile_email).text = "xxxxxxxxx@gmail.com"
            findViewById<TextView>(R.id.profile_parent_no).text = profile.country_code +" xxxxxxxxxx"
            findViewById<TextView>(R.id.profile_phone).setTextColor(resources.getColor(R.color.colorBlue))
            findViewById<TextView>(R.id.profile_email).setTextColor(resources.getColor(R.color.colorBlue))
            findViewById<TextView>(R.id.profile_parent_no).setTextColor(resources.getColor(R.color.colorBlue))
            findViewById<LinearLayout>(R.id.layout_interest).visibility = View.VISIBLE
            // Wires the interest and shortlist buttons for this profile's id.
            interest_shortlist(profile.id)
            // Sends the viewer's id and the viewed id. The profile object is passed along so the
            // callback can fill in the real values.
            phone_view_check(id,profile.id,profile)
        }
    }

    /**
     * Queries the server with phone_viewed_check for user_id and viewed_id. A status of "success"
     * reveals the contact details at once. Any other status writes the masked text again and makes
     * all three fields tappable, but only a viewer whose payment is "paid" reaches enablePhone. A
     * failed request leaves the masked text from setDisplay with no tap listeners, so the details
     * cannot be opened during that visit.
     */
    private fun phone_view_check(user_id:String, viewed_id:String,profile: profile){
        val profile_check = phone_viewed_check(user_id, viewed_id)
        val view_check_call : Call<resetPwdRes> = welnenoApiServices.phoneViewedCheck(profile_check)
        view_check_call.enqueue(object: Callback<resetPwdRes> {
            override fun onResponse(call: Call<resetPwdRes>, response: Response<resetPwdRes>) {
                if (response.isSuccessful && response.body() != null) {
                    val result = response.body()
                    // result cannot be null here, because the body was checked just above.
                    if(result!!.status=="success"){
                        // Same reveal as the owner view, including the switch to black text.
                        findViewById<TextView>(R.id.profile_phone).text = profile.country_code +" "+ profile.contact_no.toString()
                        findViewById<TextView>(R.id.profile_email).text = profile.email
                        findViewById<TextView>(R.id.profile_parent_no).text = profile.parents_no.toString()
                        findViewById<TextView>(R.id.profile_phone).setTextColor(resources.getColor(R.color.colorBlack))
                        findViewById<TextView>(R.id.profile_email).setTextColor(resources.getColor(R.color.colorBlack))
                        findViewById<TextView>(R.id.profile_parent_no).setTextColor(resources.getColor(R.color.colorBlack))
                    }else{
                        // Repeats the masked text and blue color that setDisplay already set, then
                        // attaches the tap listeners below.
                        findViewById<TextView>(R.id.profile_phone).text = profile.country_code +" xxxxxxxxxx"
                        findViewById<TextView>(R.id.profile_email).text = "xxxxxxxxx@gmail.com"
                        findViewById<TextView>(R.id.profile_parent_no).text = profile.country_code +" xxxxxxxxxx"
                        findViewById<TextView>(R.id.profile_phone).setTextColor(resources.getColor(R.color.colorBlue))
                        findViewById<TextView>(R.id.profile_email).setTextColor(resources.getColor(R.color.colorBlue))
                        findViewById<TextView>(R.id.profile_parent_no).setTextColor(resources.getColor(R.color.colorBlue))
                        // The three listeners are identical. A paid viewer goes to enablePhone;
                        // anyone else gets a cancelable alert that has no buttons and triggers no
                        // action.
                        findViewById<TextView>(R.id.profile_phone).setOnClickListener(){
                            if (payment=="paid"){
                                enablePhone(profile)
                            }else{
                                val alertBuilder: AlertDialog.Builder = AlertDialog.Builder(this@ProfileViewActivity)
                                alertBuilder.setTitle("Payment Alert")
                                alertBuilder.setMessage("Payment Not Yet Done!")
                                alertBuilder.setCancelable(true)
                                val alert: AlertDialog = alertBuilder.create()
                                alert.show()
                            }

                        }
                        findViewById<TextView>(R.id.profile_email).setOnClickListener(){
                            if (payment=="paid"){
                                enablePhone(profile)
                            }else{
                                val alertBuilder: AlertDialog.Builder = AlertDialog.Builder(this@ProfileViewActivity)
                                alertBuilder.setTitle("Payment Alert")
                                alertBuilder.setMessage("Payment Not Yet Done!")
                                alertBuilder.setCancelable(true)
                                val alert: AlertDialog = alertBuilder.create()
                                alert.show()
                            }
                        }
                        findViewById<TextView>(R.id.profile_parent_no).setOnClickListener(){
                            if (payment=="paid"){
                                enablePhone(profile)
                            }else{
                                val alertBuilder: AlertDialog.Builder = AlertDialog.Builder(this@ProfileViewActivity)
                                alertBuilder.setTitle("Payment Alert")
                                alertBuilder.setMessage("Payment Not Yet Done!")
                                alertBuilder.setCancelable(true)
                                val alert: AlertDialog = alertBuilder.create()
                                alert.show()
                            }
                        }

                    }
                }else{
                    // Unsuccessful or empty response: only a toast is shown, and the fields stay
                    // masked and not tappable.
                    Toast.makeText(this@ProfileViewActivity,"Failed to fetch", Toast.LENGTH_LONG).show()
                }
            }
            // Transport failure: same result as above, with the throwable's text in the toast.
            override fun onFailure(call: Call<resetPwdRes>, t: Throwable) {
                Toast.makeText(this@ProfileViewActivity,"Error Occured ${t.toString()}", Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Attaches click listeners to the interest and shortlist buttons for profile_id. Each tap
     * sends a request with the viewer's id as sender. On success the button is set non-clickable
     * and relabelled, and its icon is tinted with a fixed opaque color. Success is judged only by
     * the HTTP status; the response body is not read.
     */
    private fun interest_shortlist(profile_id:String){
        findViewById<LinearLayout>(R.id.interest_button).setOnClickListener(){
            // The interest is created with the status "pending".
            val data = interest_data(id,profile_id,"pending")
            val call_interest = welnenoApiServices.sentInterest(data)
            call_interest.enqueue(object: Callback<resetPwdRes> {
                override fun onResponse(call: Call<resetPwdRes>, response: Response<resetPwdRes>) {
                    // Any 2xx response counts as sent; the button change is made only in memory
                    // for this screen.
                    if (response.isSuccessful) {
                        findViewById<LinearLayout>(R.id.interest_button).isClickable = false
                        findViewById<TextView>(R.id.interest_button_text).text = "Interest Sent"
                        findViewById<ImageButton>(R.id.interest_button_img).setColorFilter(Color.argb(255, 219, 68, 55))
                    }else{
                        Toast.makeText(this@ProfileViewActivity,"Failed to fetch", Toast.LENGTH_LONG).show()
                    }
                }
                override fun onFailure(call: Call<resetPwdRes>, t: Throwable) {
                    Toast.makeText(this@ProfileViewActivity,"Error Occured ${t.toString()}", Toast.LENGTH_LONG).show()
                }
            })
        }
        // Same pattern for shortlisting, with shortlist_data carrying no status value.
        findViewById<LinearLayout>(R.id.shortlist_button).setOnClickListener(){
            val data = shortlist_data(id,profile_id)
            val call_shortlist = welnenoApiServices.shortlistProfile(data)
            call_shortlist.enqueue(object: Callback<resetPwdRes> {
                override fun onResponse(call: Call<resetPwdRes>, response: Response<resetPwdRes>) {
                    if (response.isSuccessful) {
                        findViewById<LinearLayout>(R.id.shortlist_button).isClickable = false
                        findViewById<TextView>(R.id.shortlist_button_text).text = "Shortlisted"
                        findViewById<ImageButton>(R.id.shortlist_button_img).setColorFilter(Color.argb(255, 219, 68, 55))
                    }else{
                        Toast.makeText(this@ProfileViewActivity,"Failed to fetch", Toast.LENGTH_LONG).show()
                    }
                }
                override fun onFailure(call: Call<resetPwdRes>, t: Throwable) {
                    Toast.makeText(this@ProfileViewActivity,"Error Occured ${t.toString()}", Toast.LENGTH_LONG).show()
                }
            })
        }
    }

    /**
     * Asks the viewer to confirm spending one view count. On Proceed, it records the view on the
     * server and reveals the contact details. A profile with the viewer's own domainid spends
     * ph_access; any other domainid spends ph_access_other. When the chosen count is below 1, only
     * "Phone Number View Limit Exceeded" is shown. The dialog title holds the viewer's own
     * fullname and mid, and the message lists both counts.
     */
    private fun enablePhone(profile: profile){
        val alertBuilder: AlertDialog.Builder = AlertDialog.Builder(this)
        alertBuilder.setTitle("$fullname - $mid")
        alertBuilder.setIcon(R.drawable.welneno_logo_blue)
        alertBuilder.setMessage("Numbers left in same Matrimony = ${ph_access}\n" +
                "Numbers left in other Matrimony = ${ph_access_other}\n" +
                "Click Proceed to view details.")
        // Both new counts start from the current values, so the phone_viewed record carries both
        // and only the spent one is lowered. Example: with ph_access 3 and ph_access_other 1, a
        // same-domain view sends and stores 2 and 1.
        alertBuilder.setPositiveButton("Proceed"){dialog, which ->
            var newph_access = ph_access
            var newph_access_other = ph_access_other
            if(domainid==profile.domainid){
                if(ph_access>=1){
                    newph_access = ph_access-1
                    // The record lists the viewed profile's id, fullname, mid, domainid and
                    // business title, then the viewer's own id, fullname, mid, domainid and
                    // business title, then the two new counts.
                    val data_phone = phone_viewed(profile.id,profile.fullname,profile.mid,profile.domainid,business.title,id,fullname,mid,domainid,own_business_title,newph_access,newph_access_other)
                    val call_phone = welnenoApiServices.phoneView(data_phone)
                    // execute() runs the request synchronously on the main thread, which the
                    // StrictMode policy from onCreate permits. Its response is not inspected
                    // before the details are revealed and the counts are saved.
                    call_phone.execute()
                    findViewById<TextView>(R.id.profile_phone).text = profile.country_code +" "+ profile.contact_no.toString()
                    findViewById<TextView>(R.id.profile_email).text = profile.email
                    findViewById<TextView>(R.id.profile_parent_no).text = profile.parents_no.toString()
                    // The new counts are written to the same preferences file that onCreate reads,
                    // so the next opening of this screen starts from them.
                    val sp= getSharedPreferences("WELNENO_INFO", MODE_PRIVATE)
                    val editor=sp.edit()
                    editor.putInt("ph_access",newph_access)
                    editor.putInt("ph_access_other",newph_access_other)
                    editor.apply()
                }
                else{
                    Toast.makeText(this@ProfileViewActivity,"Phone Number View Limit Exceeded", Toast.LENGTH_LONG).show()
                }
            }
            else{
                // Mirrors the same-domain branch but spends ph_access_other, leaving ph_access
                // unchanged.
                if(ph_access_other>=1){
                    newph_access_other = ph_access_other-1
                    val data_phone = phone_viewed(profile.id,profile.fullname,profile.mid,profile.domainid,business.title,id,fullname,mid,domainid,own_business_title,newph_access,newph_access_other)
                    val call_phone = welnenoApiServices.phoneView(data_phone)
                    call_phone.execute()
                    findViewById<TextView>(R.id.profile_phone).text = profile.country_code +" "+ profile.contact_no.toString()
                    findViewById<TextView>(R.id.profile_email).text = profile.email
                    findViewById<TextView>(R.id.profile_parent_no).text = profile.parents_no.toString()
                    val sp= getSharedPreferences("WELNENO_INFO", MODE_PRIVATE)
                    val editor=sp.edit()
                    editor.putInt("ph_access",newph_access)
                    editor.putInt("ph_access_other",newph_access_other)
                    editor.apply()
                }
                else{
                    Toast.makeText(this@ProfileViewActivity,"Phone Number View Limit Exceeded", Toast.LENGTH_LONG).show()
                }
            }

        }
        // Cancel only shows a toast; no request is made and nothing is stored.
        alertBuilder.setNegativeButton("Cancel"){dialog, which ->
            Toast.makeText(this@ProfileViewActivity,"Canceled", Toast.LENGTH_LONG).show()
        }
        val alert: AlertDialog = alertBuilder.create()
        // With cancel disabled, Back or a tap outside does not dismiss the dialog; the viewer must
        // press Proceed or Cancel.
        alert.setCancelable(false)
        alert.show()
    }

    /**
     * Attaches a click listener to each of the eight edit buttons. Each one opens an edit screen
     * with the profile's id plus the current values of that section as extras, using request code
     * 101 so that onActivityResult reloads the profile on RESULT_OK. The listeners are attached on
     * every load, replacing earlier ones, but the buttons are visible only when setDisplay saw the
     * viewer's own profile.
     */
    fun editProfile(profile: profile){
        findViewById<ImageButton>(R.id.image_edit).setOnClickListener(){
            // The image editor receives both the image and horoscope values, each with its two
            // status fields.
            val editonintent = Intent(this, EditImageActivity::class.java)
            editonintent.putExtra("id",profile.id)
            editonintent.putExtra("gender",profile.gender)
            editonintent.putExtra("imageurl",profile.imageurl)
            editonintent.putExtra("imageurlstatus",profile.imageurlstatus)
            editonintent.putExtra("imageurlstatus1",profile.imageurlstatus1)
            editonintent.putExtra("horoscope",profile.horoscope)
            editonintent.putExtra("horoscopestatus",profile.horoscopestatus)
            editonintent.putExtra("horoscopestatus1",profile.horoscopestatus1)
            startActivityForResult(editonintent,101)
        }

        findViewById<ImageButton>(R.id.about_me_edit).setOnClickListener(){
            val editonintent = Intent(this, EditAboutActivity::class.java)
            editonintent.putExtra("id",profile.id)
            editonintent.putExtra("about_me",profile.about_me)
            startActivityForResult(editonintent,101)
        }

        findViewById<ImageButton>(R.id.basic_info_edit).setOnClickListener(){
            val editonintent = Intent(this, EditBasicInfoActivity::class.java)
            editonintent.putExtra("id",profile.id)
            editonintent.putExtra("profile_createdby",profile.profile_createdby)
            editonintent.putExtra("fullname",profile.fullname)
            editonintent.putExtra("marital_status",profile.marital_status)
            editonintent.putExtra("gender",profile.gender)
            editonintent.putExtra("dob",profile.dob)
            // height and weight are passed in their profile types, so the receiving screen must
            // read them with the matching getter.
            editonintent.putExtra("height",profile.height)
            editonintent.putExtra("weight",profile.weight)
            editonintent.putExtra("mother_tongue",profile.mother_tongue)
            editonintent.putExtra("body_type",profile.body_type)
            editonintent.putExtra("physical_status",profile.physical_status)
            editonintent.putExtra("complexion",profile.complexion)
            editonintent.putExtra("birth_time",profile.birth_time)
            editonintent.putExtra("place_of_birth",profile.place_of_birth)
            editonintent.putExtra("blood_group",profile.blood_group)
            startActivityForResult(editonintent,101)
        }

        findViewById<ImageButton>(R.id.religion_info_edit).setOnClickListener(){
            val editonintent = Intent(this, EditReligionInfoActivity::class.java)
            editonintent.putExtra("id",profile.id)
            editonintent.putExtra("religion",profile.religion)
            editonintent.putExtra("caste",profile.caste)
            editonintent.putExtra("subcaste",profile.subcaste)
            editonintent.putExtra("star",profile.star)
            editonintent.putExtra("raasi",profile.raasi)
            editonintent.putExtra("dosham",profile.dosham)
            editonintent.putExtra("gothra",profile.gothra)
            // The religion editor also receives the profile's domainid.
            editonintent.putExtra("domainid",profile.domainid)
            startActivityForResult(editonintent,101)
        }

        findViewById<ImageButton>(R.id.professional_info_edit).setOnClickListener(){
            val editonintent = Intent(this, EditProfessionalInfoActivity::class.java)
            editonintent.putExtra("id",profile.id)
            editonintent.putExtra("highest_education",profile.highest_education)
            editonintent.putExtra("education_details",profile.education_details)
            editonintent.putExtra("college_institution",profile.college_institution)
            editonintent.putExtra("occupation",profile.occupation)
            editonintent.putExtra("employed_in",profile.employed_in)
            editonintent.putExtra("income",profile.income)
            startActivityForResult(editonintent,101)
        }

        findViewById<ImageButton>(R.id.contact_info_edit).setOnClickListener(){
            val editonintent = Intent(this, EditContactInfoActivity::class.java)
            editonintent.putExtra("id",profile.id)
            editonintent.putExtra("pincode",profile.pincode)
            editonintent.putExtra("residing_city",profile.residing_city)
            editonintent.putExtra("citizenship",profile.citizenship)
            // contact_no is converted to a String before it is passed, unlike height and weight.
            editonintent.putExtra("contact_no",profile.contact_no.toString())
            editonintent.putExtra("email",profile.email)
            startActivityForResult(editonintent,101)
        }

        findViewById<ImageButton>(R.id.family_info_edit).setOnClickListener(){
            val editonintent = Intent(this, EditFamilyActivity::class.java)
            editonintent.putExtra("id",profile.id)
            editonintent.putExtra("family_value",profile.family_value)
            editonintent.putExtra("family_status",profile.family_status)
            editonintent.putExtra("family_type",profile.family_type)
            // The sibling counts and parents_no are passed as Strings.
            editonintent.putExtra("no_of_brothers",profile.no_of_brothers.toString())
            editonintent.putExtra("no_of_sisters",profile.no_of_sisters.toString())
            editonintent.putExtra("married_brothers",profile.married_brothers.toString())
            editonintent.putExtra("married_sisters",profile.married_sisters.toString())
            editonintent.putExtra("parents_no",profile.parents_no.toString())
            editonintent.putExtra("father_name",profile.father_name)
            editonintent.putExtra("mother_name",profile.mother_name)
            startActivityForResult(editonintent,101)
        }

        findViewById<ImageButton>(R.id.life_style_edit).setOnClickListener(){
            val editonintent = Intent(this, EditLifeStyleActivity::class.java)
            editonintent.putExtra("id",profile.id)
            // The lifestyle editor receives the same four values that setDisplay shows in the
            // lifestyle section.
            editonintent.putExtra("interests",profile.interests)
            editonintent.putExtra("music",profile.music)
            editonintent.putExtra("sports",profile.sports)
            editonintent.putExtra("food",profile.food)
            startActivityForResult(editonintent,101)
        }
    }

}
