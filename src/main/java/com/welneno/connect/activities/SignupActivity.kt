/*
 * Runs a two-step signup screen: a registration form whose pickers are filled from server lookups,
 * then an OTP screen shown in the same activity by swapping layout visibility. At creation it
 * fetches business data for Data.domainid to fill the religion list, and a religion choice then
 * fills the caste list; typing a six-character pincode asks the server for its areas. The register
 * button validates the form, builds signupData from the fields and the matched pincode entry, and
 * calls generateOtp. Submitting the OTP copies it and otpRes.details into signupData and calls
 * registerUser, which saves the returned profile to private shared preferences and opens
 * HomeActivity. The network callbacks share state through the fields signupData, otpRes, buss,
 * pincodeValues and timer.
 */
package com.welneno.connect.activities

import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.StrictMode
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.welneno.connect.R
import com.welneno.connect.services.Data
import com.welneno.connect.services.Model
import com.toptoche.searchablespinnerlibrary.SearchableSpinner

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SignupActivity : AppCompatActivity() {

    /**
     * Placeholder with empty strings and otp 0. The register click replaces it as a whole, and the
     * OTP submit then sets its otp fields. resendOtp reads contact_no and country_code from it, so
     * a resend uses the values from the last register click.
     */
    private var signupData= Model.signup_data("","","","","","","","","","","","","","","","","","","","","", 0,"","")
    /**
     * A thread policy that allows every operation; onCreate applies it to the main thread.
     */
    val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
    /**
     * Holds the latest presignup or resend response. Its details go into signupData when the OTP
     * is submitted, and its otp is sent back on a resend.
     */
    private var otpRes= Model.otpres(0,"","")
    /**
     * Assigned only when the business fetch in onCreate succeeds. The register click checks
     * isInitialized before reading it.
     */
    private lateinit var buss: Model.list
    /**
     * Starts with status "no" and empty arrays. Until a lookup succeeds, pincodelist.getOrNull
     * returns null and the register click rejects the pincode.
     */
    private var pincodeValues= Model.Result("no", arrayOf(), arrayOf())
    /**
     * Assigned in onCreate before any OTP call can start it; onDestroy cancels it.
     */
    private lateinit var timer:CountDownTimer

    /**
     * The lazy view lookups resolve on first access, so they only work after setContentView has
     * run.
     */
    private val new_name by lazy { findViewById<EditText>(R.id.new_name) }
    private val new_email by lazy { findViewById<EditText>(R.id.new_email) }
    private val new_phone by lazy { findViewById<EditText>(R.id.new_phone) }
    private val new_password by lazy { findViewById<EditText>(R.id.new_password) }
    private val new_pincode by lazy { findViewById<EditText>(R.id.new_pincode) }
    private val new_dob_select by lazy { findViewById<TextView>(R.id.new_dob_select) }
    private val new_mtongue_select by lazy { findViewById<SearchableSpinner>(R.id.new_mtongue_select) }
    private val new_religion_select by lazy { findViewById<SearchableSpinner>(R.id.new_religion_select) }
    private val new_caste_select by lazy { findViewById<SearchableSpinner>(R.id.new_caste_select) }
    private val new_city_select by lazy { findViewById<SearchableSpinner>(R.id.new_city_select) }
    private val country_code_select by lazy { findViewById<SearchableSpinner>(R.id.country_code_select) }
    private val gender_radio by lazy { findViewById<RadioGroup>(R.id.gender_radio) }
    private val register_button by lazy { findViewById<Button>(R.id.register_button) }
    private val register_layout by lazy { findViewById<RelativeLayout>(R.id.register_layout) }
    private val register_otp_layout by lazy { findViewById<RelativeLayout>(R.id.register_otp_layout) }
    private val new_otp by lazy { findViewById<EditText>(R.id.new_otp) }
    private val register_button1 by lazy { findViewById<Button>(R.id.register_button1) }
    private val linkResendOTP by lazy { findViewById<TextView>(R.id.linkResendOTP) }
    private val otp_back by lazy { findViewById<TextView>(R.id.otp_back) }
    private val linkLogin by lazy { findViewById<TextView>(R.id.linkLogin) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup)
        StrictMode.setThreadPolicy(policy);

        // Requests the business record that lists the enabled religions and their caste strings.
        val business_data=Model.business_data(Data.domainid)
        val businessCall: Call<Model.list> = Model.welnenoApiServices.getBusiness(business_data)


        // The mother tongue list is Data.lang without its first element.
        var adapter: ArrayAdapter<String> = ArrayAdapter<String>(this@SignupActivity,
            android.R.layout.simple_spinner_item, Data.lang.drop(1))
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        val spinner: SearchableSpinner = this.new_mtongue_select
        spinner.setAdapter(adapter)

        // The call is asynchronous, so the religion picker stays empty until onResponse runs with
        // a non-null body.
        businessCall.enqueue(object : Callback<Model.list> {
            override fun onResponse(call: Call<Model.list>, response: Response<Model.list>) {
                val business=response.body()
                if (response.isSuccessful && business!=null)
                {
                    buss=business
                    // The order of this list matters, because the religion listener passes the
                    // selected position to getCasteList, which rebuilds the same list and indexes
                    // it.
                    val religionList=getReligionList(buss)
                    adapter = ArrayAdapter<String>(this@SignupActivity,
                        android.R.layout.simple_spinner_item, religionList)
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    val religionSpinner: SearchableSpinner = new_religion_select
                    religionSpinner.setAdapter(adapter)
                }
                else
                {
                    Toast.makeText(this@SignupActivity, "Failed to fetch", Toast.LENGTH_LONG).show()
                }
            }

            override fun onFailure(call: Call<Model.list>, t: Throwable) {
                Toast.makeText(this@SignupActivity, "Error Occured "+t.toString(), Toast.LENGTH_LONG).show()
            }
        })

        // The caste picker starts empty and gets entries only once a religion is selected.
        var noCastes= arrayListOf<String>()
        adapter = ArrayAdapter<String>(this@SignupActivity,
            android.R.layout.simple_spinner_item, noCastes)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        new_caste_select.setAdapter(adapter)

        val religionSpinner: SearchableSpinner = new_religion_select
        // Each selection rebuilds the caste adapter from buss and the selected position, replacing
        // any earlier caste list.
        religionSpinner.onItemSelectedListener = object:AdapterView.OnItemSelectedListener{
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                val casteList=getCasteList(buss,position)
                val casteAdapter: ArrayAdapter<String> = ArrayAdapter<String>(this@SignupActivity,
                    android.R.layout.simple_spinner_item, casteList)
                casteAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                val casteSpinner: SearchableSpinner = new_caste_select
                casteSpinner.setAdapter(casteAdapter)
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }


        // This is the same view as new_dob_select. Its text is the date sent on register and
        // defaults to today in yyyy-MM-dd form.
        val btnSelectDate: TextView = findViewById(R.id.new_dob_select)
        val dateFormat = SimpleDateFormat("yyyy-MM-dd")
        btnSelectDate.setText(dateFormat.format(System.currentTimeMillis()))
        // Keeps the last picked date so that reopening the picker starts from it; at first it
        // holds the current time.
        val cal = Calendar.getInstance()

        val dateSetListener =  object :DatePickerDialog.OnDateSetListener{
            // The picker's month is zero-based like Calendar.MONTH, so it is stored unchanged;
            // picking 5 March sets MONTH 2 and shows "…-03-05".
            override fun onDateSet(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                cal.set(Calendar.YEAR, year)
                cal.set(Calendar.MONTH, monthOfYear)
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)

                val myFormat = "yyyy-MM-dd"
                val sdf = SimpleDateFormat(myFormat, Locale.US)
                btnSelectDate.setText(sdf.format(cal.time))
            }
        }



        btnSelectDate.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                DatePickerDialog(
                    this@SignupActivity, dateSetListener,
                    cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH)
                ).show()
            }
        })


        // Runs on every edit. Only a length of exactly 6 starts a lookup, and any other length
        // marks the field with an error; for example, typing "560001" triggers a call at the sixth
        // character, while deleting one character shows the error.
        findViewById<EditText>(R.id.new_pincode).addTextChangedListener(object :TextWatcher{
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.length==6)
                {
                    val pincode: String =s.toString()

                    val pincode_data=Model.pincode_data(pincode)
                    val pincodeCheck: Call<Model.Result> = Model.welnenoApiServices.pincodeCheck(pincode_data)
                    pincodeCheck.enqueue(object : Callback<Model.Result> {
                        override fun onResponse(call: Call<Model.Result>, response: Response<Model.Result>) {
                            val result=response.body()
                            if (response.isSuccessful && result!=null)
                            {
                                // The whole result is kept. The register click later uses
                                // pincodelist at the index chosen in the area picker, so areas and
                                // pincodelist are read as parallel arrays.
                                pincodeValues=result
                                // Only a status of "yes" refills the area picker. Otherwise the
                                // field shows an error, but pincodeValues still holds the new
                                // result.
                                if (pincodeValues.pincodestatus=="yes")
                                {
                                    var cityAdapter: ArrayAdapter<String> = ArrayAdapter<String>(this@SignupActivity,
                                        android.R.layout.simple_spinner_item, pincodeValues.areas)
                                    cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    val citySpinner: SearchableSpinner = new_city_select
                                    citySpinner.setAdapter(cityAdapter)
                                }
                                else
                                {
                                    new_pincode.requestFocus()
                                    new_pincode.setError("Enter Valid Pincode")
                                }
                            }
                            else
                            {
                                Toast.makeText(this@SignupActivity, "Failed to fetch", Toast.LENGTH_LONG).show()
                            }
                        }

                        override fun onFailure(call: Call<Model.Result>, t: Throwable) {
                            Toast.makeText(this@SignupActivity, "Error Occured "+t.toString(), Toast.LENGTH_LONG).show()
                        }
                    })
                }
                else
                {
                    new_pincode.requestFocus()
                    new_pincode.setError("Enter Valid Pincode")
                }
            }

            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

        })





        // Country codes come from Data.country_code, and the register click sends the selected
        // entry as text.
        adapter = ArrayAdapter<String>(this@SignupActivity,
            android.R.layout.simple_spinner_item, Data.country_code)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        val countryCodeSpinner: SearchableSpinner = country_code_select
        countryCodeSpinner.setAdapter(adapter)

        // A 30 second countdown with one-second ticks keeps the resend link disabled. The label
        // uses whole seconds from integer division, so 29400 ms shows 29; onFinish enables the
        // link again.
        timer=object: CountDownTimer(30000, 1000) {

            override fun onTick(millisUntilFinished: Long) {
                linkResendOTP.setEnabled(false)
                linkResendOTP.setText("Resend OTP ( " + millisUntilFinished / 1000 + " )")
            }

            override fun onFinish() {
                linkResendOTP.setEnabled(true)
                linkResendOTP.setText("Resend OTP")
            }

        }




        register_button.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                /*

                fullname Full Name
                1. Validate fullname-Null Check
                email Email Address
                2. Validate email-Null Check
                3. Validate email-Xxxxx@yyy.zz
                contact_no Contact Number
                4. Validate Contact Number-Null Check
                password Password
                5. Validate Password - When Creating
                pcode Pincode of Address
                6. Validate pcode-Null Check

                 */
                if (TextUtils.isEmpty(new_name.getText().toString()))
                {
                    new_name.requestFocus()
                    new_name.setError("Enter Name")
                    return

                }
                if (TextUtils.isEmpty(new_email.getText().toString()) || !(new_email.getText().toString().contains("@")) || !(new_email.getText().toString().contains(".")))
                {
                    new_email.requestFocus()
                    new_email.setError("Enter Valid Email")
                    return

                }
                if (TextUtils.isEmpty(new_phone.getText().toString()))
                {
                    new_phone.requestFocus()
                    new_phone.setError("Enter Valid Number")
                    return

                }
                if (TextUtils.isEmpty(new_password.getText().toString()))
                {
                    new_password.requestFocus()
                    new_password.setError("Enter Password")
                    return

                }
                // Shorter than six characters is rejected here, and the entry comparison below
                // catches any other mismatch.
                if (TextUtils.isEmpty(new_pincode.getText().toString()) || new_pincode.getText().toString().length<6)
                {
                    new_pincode.requestFocus()
                    new_pincode.setError("Enter Valid Pincode")
                    return

                }
                val radioGroup: RadioGroup = gender_radio
                // The text of the checked radio button is sent as gender.
                val selectedId: Int = radioGroup.getCheckedRadioButtonId()
                val radioButton = findViewById<RadioButton>(selectedId)
                // The area picker position selects the matching entry in pincodelist. The entry's
                // pincode must equal the current field text, so a result for other digits is
                // rejected; for example, a lookup for 560001 does not accept 560002 typed
                // afterwards.
                val areaIndex=new_city_select.getSelectedItemPosition()
                val pincodeData=pincodeValues.pincodelist.getOrNull(areaIndex)
                if (pincodeData==null || pincodeData.pincode!=new_pincode.text.toString())
                {
                    new_pincode.requestFocus()
                    new_pincode.setError("Enter Valid Pincode")
                    return
                }
                // The business fetch may have failed or not yet returned, and its ids are needed
                // below.
                if (!this@SignupActivity::buss.isInitialized)
                {
                    Toast.makeText(this@SignupActivity, "Failed to fetch", Toast.LENGTH_LONG).show()
                    return
                }

                // The domain and owner fields come from the business response, not from the form.
                val domainid: String=buss.id
                val user_id: String=buss.user_id
                val user_nick: String=buss.user_nick

                val fullname: String=new_name.text.toString()
                val email: String=new_email.text.toString()
                val country_code: String=country_code_select.getSelectedItem().toString()
                val contact_no: String=new_phone.text.toString()
                val password: String=new_password.text.toString()
                val date_of_birth: String=new_dob_select.text.toString()
                // Marital status and both country fields are fixed values rather than form input.
                val marital_status: String="UnMarried"
                val gender: String=radioButton.text.toString()
                // A picker with no selection returns null, which is sent as an empty string.
                val mother_tongue: String=new_mtongue_select.getSelectedItem()?.toString()?:""
                val religion: String=new_religion_select.getSelectedItem()?.toString()?:""
                val caste: String=new_caste_select.getSelectedItem()?.toString()?:""
                val area: String=pincodeData.area
                val residing_state: String=pincodeData.state
                val country: String="India"
                val pcode: String=pincodeData.pincode
                val taluk: String=pincodeData.taluk
                val district: String=pincodeData.district
                val countryofres: String="India"

                // The otp is 0 and the OTP text fields are empty at this stage; the OTP submit
                // fills them in before registerUser.
                signupData= Model.signup_data(domainid,user_id,user_nick,fullname,email,country_code,contact_no,password,date_of_birth,marital_status,gender,mother_tongue,religion,caste,area,residing_state,country,pcode,taluk,district,countryofres,0,"","")

                // Disabled while presignup runs. generateOtp enables it again on success, error
                // and failure.
                register_button.setEnabled(false)
                generateOtp()

            }
        })





        linkLogin.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                // Clearing the task means Back from the login screen does not return to signup.
                val intent= Intent(this@SignupActivity,LoginActivity::class.java).apply {
                    flags= Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                }
                startActivity(intent)
                return
            }
        })









        // Returns to the form without cancelling the resend timer, and enables both buttons so the
        // user can edit and register again.
        otp_back.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                register_otp_layout.visibility=View.GONE
                register_layout.visibility=View.VISIBLE
                register_button.setEnabled(true)
                register_button1.setEnabled(true)
            }
        })



        linkResendOTP.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                resendOtp()
            }
        })


        // Submits the entered OTP together with the form data kept in signupData.
        register_button1.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                val otp=new_otp.text.toString()

                if (TextUtils.isEmpty(new_otp.getText().toString())) {
                    new_otp.requestFocus()
                    new_otp.setError("Enter OTP")
                    return

                }
                register_button1.setEnabled(false)
                // The OTP text is converted to Int because signupData.otp is numeric.
                signupData.otp=otp.toInt()
                signupData.otp_status="true"
                // Uses details from the latest generate or resend response, so after a resend the
                // new details are sent.
                signupData.otp_details=otpRes.details
                registerUser()
            }
        })







    }

    /**
     * Shows a progress dialog and posts signupData to presignup. On success it stores the response
     * in otpRes, shows the OTP layout and starts the timer. On an error response it shows the
     * first element of the "errors" array in the JSON error body, or "Failed to Generate OTP" if
     * there is none.
     */
    private fun generateOtp() {
        val prg = ProgressDialog(this@SignupActivity, R.style.AppTheme_Dark_Dialog)
        prg.isIndeterminate = true
        prg.setMessage("Generating OTP...")
        prg.show()
        val call: Call<Model.otpres> = Model.welnenoApiServices.presignup(signupData)



        call.enqueue(object : Callback<Model.otpres> {
            override fun onResponse(call: Call<Model.otpres>, response: Response<Model.otpres>) {
                if (response.isSuccessful)
                {
                    otpRes=response.body()!!
                    register_layout.visibility=View.GONE
                    register_otp_layout.visibility=View.VISIBLE
                    prg.dismiss()
                    register_button.setEnabled(true)
                    timer.start()
                }
                else
                {
                    register_button.setEnabled(true)
                    prg.dismiss()
                    // A body that is not JSON becomes an empty object, so optJSONArray returns
                    // null and the fallback message is shown.
                    val jObjError = try { JSONObject(response.errorBody()!!.string()) } catch (e: JSONException) { JSONObject() }
                    val builder = AlertDialog.Builder(this@SignupActivity)
                    builder.setTitle("Error")
                    builder.setMessage(jObjError.optJSONArray("errors")?.optString(0) ?: "Failed to Generate OTP")
                    builder.setCancelable(true)
                    val alertDialog: AlertDialog = builder.create()
                    alertDialog.show()
                }
            }

            override fun onFailure(call: Call<Model.otpres>, t: Throwable) {
                register_button.setEnabled(true)
                prg.dismiss()
                Toast.makeText(this@SignupActivity, "Error Occured "+t.toString(), Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Registers in two chained calls: signup with signupData, then a business fetch for the
     * domainid in the returned profile. Only when both succeed does it store the session values
     * and open HomeActivity.
     */
    private fun registerUser() {
        val prg = ProgressDialog(this@SignupActivity, R.style.AppTheme_Dark_Dialog)
        prg.isIndeterminate = true
        prg.setMessage("Registering...")
        prg.show()

        val call: Call<Model.profile> = Model.welnenoApiServices.signup(signupData)
        // Both flags clear the task, so the signup screens are gone once HomeActivity opens.
        val nextActivity= Intent(this@SignupActivity,HomeActivity::class.java).apply {
            flags= Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }



        call.enqueue(object : Callback<Model.profile> {
            override fun onResponse(call: Call<Model.profile>, response: Response<Model.profile>) {
                if (response.isSuccessful)
                {
                    val userProfile=response.body()!!

                    // This fetch uses the domainid from the returned profile, not the buss loaded
                    // at start, to get the title and share values.
                    val business_data=Model.business_data(userProfile.domainid)
                    val businessCall: Call<Model.list> = Model.welnenoApiServices.getBusiness(business_data)
                    businessCall.enqueue(object : Callback<Model.list> {
                        override fun onResponse(call: Call<Model.list>, response: Response<Model.list>) {
                            val business=response.body()
                            if (response.isSuccessful && business!=null)
                            {
                                // Saves profile fields and the business title and share for later
                                // screens. busstype is always "Advanced", and apply writes in the
                                // background.
                                val sp=this@SignupActivity.getSharedPreferences("WELNENO_INFO",Context.MODE_PRIVATE).edit()
                                sp.putString("id",userProfile.id)
                                sp.putString("mid",userProfile.mid)
                                sp.putString("fullname",userProfile.fullname)
                                sp.putString("gender",userProfile.gender)
                                sp.putString("religion",userProfile.religion)
                                sp.putString("caste",userProfile.caste)
                                sp.putString("buser_id",userProfile.buser_id)
                                sp.putString("buser_nick",userProfile.buser_nick)
                                sp.putString("domainid",userProfile.domainid)
                                sp.putString("domain",userProfile.domain)
                                sp.putString("title",business.title)
                                sp.putString("busstype","Advanced")
                                sp.putString("share",business.share)
                                sp.putString("imageurl",userProfile.imageurl)
                                sp.putString("imageurlstatus",userProfile.imageurlstatus)
                                sp.putString("payment",userProfile.payment)
                                sp.putInt("ph_access",userProfile.ph_access)
                                sp.putInt("ph_access_other",userProfile.ph_access_other)
                                sp.apply()

                                prg.dismiss()
                                // The button is enabled again before the new task starts.
                                register_button1.setEnabled(true)
                                this@SignupActivity.startActivity(nextActivity)
                            }
                            else
                            {
                                prg.dismiss()
                                Toast.makeText(this@SignupActivity, "Failed to fetch", Toast.LENGTH_LONG).show()
                            }
                        }

                        override fun onFailure(call: Call<Model.list>, t: Throwable) {
                            prg.dismiss()
                            Toast.makeText(this@SignupActivity, "Error Occured "+t.toString(), Toast.LENGTH_LONG).show()
                        }
                    })

                }
                else
                {
                    // A non-success signup response shows a fixed message; the error body is not
                    // read here.
                    register_button1.setEnabled(true)
                    prg.dismiss()
                    val builder = AlertDialog.Builder(this@SignupActivity)
                    builder.setTitle("Error")
                    builder.setMessage("Failed to Register user")
                    builder.setCancelable(true)
                    val alertDialog: AlertDialog = builder.create()
                    alertDialog.show()
                }
            }

            override fun onFailure(call: Call<Model.profile>, t: Throwable) {
                register_button1.setEnabled(true)
                prg.dismiss()
                Toast.makeText(this@SignupActivity, "Error Occured "+t.toString(), Toast.LENGTH_LONG).show()

            }
        })
    }

    /**
     * Asks for a new OTP using the contact number and country code from signupData and the
     * previous otp as text. Success replaces otpRes, so the next submit sends the new details, and
     * restarts the 30 second countdown; the OTP layout stays visible.
     */
    private fun resendOtp() {
        val otpApiData=Model.otp_resend_data(signupData.contact_no,signupData.country_code,otpRes.otp.toString())
        val prg = ProgressDialog(this@SignupActivity, R.style.AppTheme_Dark_Dialog)
        prg.isIndeterminate = true
        prg.setMessage("Generating New OTP...")
        prg.show()
        val call: Call<Model.otpres> = Model.welnenoApiServices.resendotp(otpApiData)



        call.enqueue(object : Callback<Model.otpres> {
            override fun onResponse(call: Call<Model.otpres>, response: Response<Model.otpres>) {
                if (response.isSuccessful)
                {
                    otpRes=response.body()!!
                    prg.dismiss()
                    timer.start()
                }
                else
                {
                    prg.dismiss()
                    val builder = AlertDialog.Builder(this@SignupActivity)
                    builder.setTitle("Error")
                    builder.setMessage("Failed to Generate New OTP")
                    builder.setCancelable(true)
                    val alertDialog: AlertDialog = builder.create()
                    alertDialog.show()
                }
            }

            override fun onFailure(call: Call<Model.otpres>, t: Throwable) {
                prg.dismiss()
                Toast.makeText(this@SignupActivity, "Error Occured "+t.toString(), Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Stops the countdown so its ticks no longer update the resend link once the activity is gone.
     */
    override fun onDestroy() {
        timer.cancel()
        super.onDestroy()
    }

    /**
     * Adds each religion only when its field equals the exact name, always in the same fixed
     * order. For example, hindu "Hindu", muslim "" and christian "Christian" give ["Hindu",
     * "Christian"], where position 1 is Christian.
     */
    private fun getReligionList(currentList: Model.list): Array<String> {
        var religionArr = arrayListOf<String>()
        if (currentList.hindu=="Hindu")
        {
            religionArr.add("Hindu")
        }
        if (currentList.muslim=="Muslim")
        {
            religionArr.add("Muslim")
        }
        if (currentList.christian=="Christian")
        {
            religionArr.add("Christian")
        }
        if (currentList.kchristian=="Kerala Christian")
        {
            religionArr.add("Kerala Christian")
        }
        if (currentList.sikh=="Sikh")
        {
            religionArr.add("Sikh")
        }
        if (currentList.jain=="Jain")
        {
            religionArr.add("Jain")
        }
        if (currentList.buddhist=="Buddhist")
        {
            religionArr.add("Buddhist")
        }
        return religionArr.toTypedArray()
    }


    /**
     * Maps a religion picker position back to a name by rebuilding getReligionList, then splits
     * that religion's comma-separated caste string. "A,B" gives ["A", "B"], and an empty string
     * gives one empty entry.
     */
    private fun getCasteList(currentList: Model.list,religion: Int): Array<String> {
        var religionName =getReligionList(currentList)[religion]
        // Hindu castes are the fallback when no other religion matches
        var castes: List<String> = currentList.hcaste.split(",")
        if (religionName=="Hindu")
        {
            castes=currentList.hcaste.split(",")
        }
        if (religionName=="Muslim")
        {
            castes=currentList.mcaste.split(",")
        }
        if (religionName=="Christian")
        {
            castes=currentList.ccaste.split(",")
        }
        if (religionName=="Kerala Christian")
        {
            castes=currentList.kcaste.split(",")
        }
        if (religionName=="Sikh")
        {
            castes=currentList.scaste.split(",")
        }
        if (religionName=="Jain")
        {
            castes=currentList.jcaste.split(",")
        }
        if (religionName=="Buddhist")
        {
            castes=currentList.bcaste.split(",")
        }
        return castes.toTypedArray()
    }

}
