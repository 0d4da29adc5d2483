/*
 * Lets the user edit a profile's basic details: it reads the current values from the launching
 * Intent's extras, fills the text fields, spinners and radio groups with them, and on save checks
 * a few fields before sending all of them to the server in one request. onCreate builds the form
 * and wires the save button, editProfile reads the form back and enqueues the call, and setDob
 * shows the stored birth date and wires a date picker to it. The "id" extra is kept in a field so
 * editProfile can name the profile being changed. Back, up and a successful save all end the
 * activity through onBackPressed with RESULT_OK.
 */
package com.welneno.connect.profileEdit

import android.app.Activity
import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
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

class EditBasicInfoActivity : AppCompatActivity() {

    /**
     * Set once in onCreate from the "id" extra and read by editProfile to name the profile in the
     * request; being lateinit, reading it before onCreate runs would throw.
     */
    private  lateinit var id:String


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_basic_info)
        setSupportActionBar(findViewById(R.id.edit_basic_info_toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // The "id" extra is required: if it is absent, !! throws and the activity stops before the
        // form appears. The other string extras fall back to "", which simply matches no spinner
        // item or radio button below.
        id = intent.getStringExtra("id")!!
        val fullName = intent.getStringExtra("fullname")?:""
        val mstatus = intent.getStringExtra("marital_status")?:""
        val createdBy = intent.getStringExtra("profile_createdby")?:""
        val gender = intent.getStringExtra("gender")?:""
        val dob = intent.getStringExtra("dob")?:""
        // Height and weight fall back to 0 when absent. They are matched as strings, so a 0 that
        // is not in the value list gives getPosition a result of -1.
        val height = intent.getIntExtra("height",0)
        val weight = intent.getIntExtra("weight",0)
        intent.getStringExtra("mother_tongue")
        val bodyType = intent.getStringExtra("body_type")?:""
        val physicalStatus = intent.getStringExtra("physical_status")?:""
        val complexion = intent.getStringExtra("complexion")?:""
        val birthTime = intent.getStringExtra("birth_time")?:""
        val birthPlace = intent.getStringExtra("place_of_birth")?:""
        val bloodGroup = intent.getStringExtra("blood_group")?:""

        findViewById<EditText>(R.id.edit_fullname_text).setText(fullName)
        // The dob extra must be in the form yyyy-MM-dd'T'HH:mm:ss'Z', since setDob parses it
        // without catching a ParseException; an empty or differently shaped string throws here.
        setDob(dob)
        // Both the height names and the height values drop their first entry, so position i in the
        // spinner matches value i. A height of 57 is looked up as "57" in the values to find the
        // label to select.
        val heightname = ArrayAdapter(this, android.R.layout.simple_spinner_item, Data.heightname.drop(1))
        val heightvalue = ArrayAdapter(this, android.R.layout.simple_spinner_item, Data.heightvalue.drop(1))
        heightname.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<SearchableSpinner>(R.id.edit_height_select).adapter = heightname
        val heightPosition = heightvalue.getPosition(height.toString())
        findViewById<SearchableSpinner>(R.id.edit_height_select).setSelection(heightPosition)

        // Unlike height, the weight lists are used whole, so spinner position i matches index i of
        // Data.weightvalue, which is the same index editProfile reads back on save.
        val weightname = ArrayAdapter(this, android.R.layout.simple_spinner_item, Data.weightname)
        val weightValue = ArrayAdapter(this, android.R.layout.simple_spinner_item, Data.weightvalue)
        weightname.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<SearchableSpinner>(R.id.edit_weight_select).adapter = weightname
        val weightPosition = weightValue.getPosition(weight.toString())
        findViewById<SearchableSpinner>(R.id.edit_weight_select).setSelection(weightPosition)

        val bodyTypeAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, Data.bodytype)
        bodyTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<SearchableSpinner>(R.id.edit_body_type_select).adapter = bodyTypeAdapter
        // Body type, complexion and created-by are matched by their display text, so the stored
        // string must equal an item exactly; the selected text is what gets sent back on save.
        val bodyTypePosition = bodyTypeAdapter.getPosition(bodyType)
        findViewById<SearchableSpinner>(R.id.edit_body_type_select).setSelection(bodyTypePosition)

        val complextionAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, Data.complexion)
        complextionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<SearchableSpinner>(R.id.edit_complexion_select).adapter = complextionAdapter
        val complexionPosition = complextionAdapter.getPosition(complexion)
        findViewById<SearchableSpinner>(R.id.edit_complexion_select).setSelection(complexionPosition)
        findViewById<SearchableSpinner>(R.id.edit_complexion_select).setTitle("Select Complextion")


        val createdByAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, Data.createdBy)
        createdByAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<SearchableSpinner>(R.id.edit_profile_created_select).adapter = createdByAdapter
        val createdByPosition = createdByAdapter.getPosition(createdBy)
        findViewById<SearchableSpinner>(R.id.edit_profile_created_select).setSelection(createdByPosition)

        // Only these exact strings check a button. Any other value leaves the group as the layout
        // sets it.
        if (mstatus == "Married") {
            findViewById<RadioGroup>(R.id.edit_mstatus_radio)
                .check(findViewById<RadioButton>(R.id.edit_mstatus_radio1).id)
        } else if ((mstatus == "UnMarried")) {
            findViewById<RadioGroup>(R.id.edit_mstatus_radio)
                .check(findViewById<RadioButton>(R.id.edit_mstatus_radio2).id)
        } else if ((mstatus == "Divorced")) {
            findViewById<RadioGroup>(R.id.edit_mstatus_radio)
                .check(findViewById<RadioButton>(R.id.edit_mstatus_radio3).id)
        } else if ((mstatus == "Widowed")) {
            findViewById<RadioGroup>(R.id.edit_mstatus_radio)
                .check(findViewById<RadioButton>(R.id.edit_mstatus_radio4).id)
        }

        // Gender and physical status follow the same rule as marital status: only exact strings
        // check a button.
        if (gender == "Male") {
            findViewById<RadioGroup>(R.id.edit_gender_radio)
                .check(findViewById<RadioButton>(R.id.edit_gender_radio1).id)
        } else if (gender == "Female") {
            findViewById<RadioGroup>(R.id.edit_gender_radio)
                .check(findViewById<RadioButton>(R.id.edit_gender_radio2).id)
        }
        if (physicalStatus == "Normal") {
            findViewById<RadioGroup>(R.id.edit_physical_status_radio)
                .check(findViewById<RadioButton>(R.id.edit_physical_status_radio1).id)
        } else if (physicalStatus == "Physically Challenged") {
            findViewById<RadioGroup>(R.id.edit_physical_status_radio)
                .check(findViewById<RadioButton>(R.id.edit_physical_status_radio2).id)
        }
        findViewById<EditText>(R.id.edit_blood_group).setText(bloodGroup)

        findViewById<EditText>(R.id.edit_birth_time).setText(birthTime)
        findViewById<EditText>(R.id.edit_birth_place).setText(birthPlace)

        // Only the full name and the three radio groups are checked before sending. Every other
        // field is sent as it is.
        findViewById<Button>(R.id.basic_edit_save).setOnClickListener(object :View.OnClickListener{
            // The checks run in order and stop at the first failure, so one message shows per tap.
            // editProfile is reached only when all three groups have a checked button, which its
            // view lookups depend on.
            override fun onClick(v: View?) {
                val fullNametext = findViewById<EditText>(R.id.edit_fullname_text)
                // TextUtils.isEmpty does not trim, so a name of only spaces passes this check and
                // is sent.
                if (TextUtils.isEmpty(fullNametext.text.toString())) {
                    findViewById<EditText>(R.id.edit_fullname_text).requestFocus()
                    findViewById<EditText>(R.id.edit_fullname_text).error = "Enter FullName"
                } else if (findViewById<RadioGroup>(R.id.edit_gender_radio).checkedRadioButtonId == -1) {
                    Toast.makeText(this@EditBasicInfoActivity, "Select Gender", Toast.LENGTH_LONG).show()
                } else if (findViewById<RadioGroup>(R.id.edit_mstatus_radio).checkedRadioButtonId == -1) {
                    Toast.makeText(this@EditBasicInfoActivity, "Select Marital Status", Toast.LENGTH_LONG).show()
                } else if (findViewById<RadioGroup>(R.id.edit_physical_status_radio).checkedRadioButtonId == -1) {
                    Toast.makeText(this@EditBasicInfoActivity, "Select Physical Status", Toast.LENGTH_LONG).show()
                } else{
                    editProfile()
                }
            }

        })
        }


    private fun editProfile() {
        // The progress dialog stays up until one of the two Retrofit callbacks dismisses it.
        val progressDialog = ProgressDialog(this, R.style.AppTheme_Dark_Dialog)
        progressDialog.isIndeterminate = true
        progressDialog.setMessage("Updating Profile...")
        progressDialog.show()
        val genderGroup = findViewById<RadioGroup>(R.id.edit_gender_radio)
        // Each group's checked id is used to find its button; this depends on the save handler
        // having confirmed a button is checked, because with an id of -1 no view would be found.
        val genderButton = findViewById<RadioButton>(genderGroup.checkedRadioButtonId)

        val mstatusGroup = findViewById<RadioGroup>(R.id.edit_mstatus_radio)
        val mstatusButton =
            findViewById<RadioButton>(mstatusGroup.checkedRadioButtonId)

        val physicalStatusGroup = findViewById<RadioGroup>(R.id.edit_physical_status_radio)
        val physicalStatusButton =
                findViewById<RadioButton>(physicalStatusGroup.checkedRadioButtonId)
        val fullName = findViewById<EditText>(R.id.edit_fullname_text).text.toString()
        val profile_createdby = findViewById<SearchableSpinner>(R.id.edit_profile_created_select).selectedItem.toString()
        // This is the shown text, so the date goes out as yyyy-MM-dd, either from setDob or from
        // the picker, not in the timestamp form it arrived in.
        var dob = findViewById<TextView>(R.id.edit_date_text).text.toString()?:""
        // The checked button's label text is what is sent, so the layout's labels decide the value
        // the server receives.
        val m_status = mstatusButton.text.toString()?:""
        val gender = genderButton.text.toString()?:""
        val heightvalue = Data.heightvalue.drop(1)
        // The position indexes the same list with its first entry dropped, as in onCreate;
        // position 0 reads Data.heightvalue[1]. toInt throws if that entry is not a whole number.
        val height = heightvalue[findViewById<SearchableSpinner>(R.id.edit_height_select).selectedItemPosition].toInt()
        val weightvalue = Data.weightvalue
        val weight = weightvalue[findViewById<SearchableSpinner>(R.id.edit_weight_select).selectedItemPosition].toInt()
        // When nothing is selected, selectedItem is null and an empty string is sent instead.
        val bodyType = findViewById<SearchableSpinner>(R.id.edit_body_type_select).selectedItem?.toString()?:""
        val complextion = findViewById<SearchableSpinner>(R.id.edit_complexion_select).selectedItem?.toString()?:""
        var physicalStatus = physicalStatusButton.text.toString()?:""
        val blood = findViewById<EditText>(R.id.edit_blood_group).text.toString()?:""
        val birth_time = findViewById<EditText>(R.id.edit_birth_time).text.toString()?:""
        val birth_place = findViewById<EditText>(R.id.edit_birth_place).text.toString()?:""

        // All values are passed by position, so their order must match the parameter list of
        // Model.basic_info_edit.
        val basic_info = Model.basic_info_edit(id, fullName,profile_createdby, dob, m_status, gender, height, weight, bodyType, complextion,physicalStatus,blood, birth_time,birth_place)
            // Retrofit's enqueue runs the request in the background and, on Android, calls back on
            // the main thread, so the callbacks can touch views and dialogs directly.
            Model.welnenoApiServices.editBasicInfo(basic_info).enqueue(object :
                retrofit2.Callback<com.welneno.connect.services.Model.newProfileRes> {
                override fun onResponse(call: retrofit2.Call<Model.newProfileRes>, response: retrofit2.Response<Model.newProfileRes>) {
                    // A successful HTTP reply whose body status is anything but "success" gets the
                    // same error dialog as an HTTP error. The !! throws if a successful reply has
                    // no body.
                    if (response.isSuccessful&&response.body()!!.status == "success") {
                        // The activity is finished first, with RESULT_OK; the toast and the
                        // dismiss still run afterwards in this same callback.
                        onBackPressed()
                        Toast.makeText(this@EditBasicInfoActivity,"Profile Updated Successfully...",Toast.LENGTH_LONG).show()
                        progressDialog.dismiss()
                    }else{
                        progressDialog.dismiss()
                        val builder = AlertDialog.Builder(this@EditBasicInfoActivity)
                        builder.setTitle("Error")
                        builder.setMessage("Failed edit profile..")
                        builder.setCancelable(true)
                        val alertDialog = builder.create()
                        alertDialog.show()
                    }
                }                
                // Reached when no HTTP reply is obtained or the reply cannot be converted; the
                // toast shows the throwable's own text.
                override fun onFailure(call: retrofit2.Call<Model.newProfileRes>, t: Throwable){
                    progressDialog.dismiss()
                    Toast.makeText(this@EditBasicInfoActivity,"Error Occured $t",Toast.LENGTH_LONG).show()
                }
            } )
        }

    private fun setDob(dob:String) {
        // 'Z' is quoted as a literal and both formats use the device's default time zone, so the
        // shown date is just the date part of the input; a timestamp at 23:30 keeps its own day
        // rather than moving to the next.
        val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
        val old_dob = inputFormat.parse(dob)
        val dateText = findViewById<TextView>(R.id.edit_date_text)
        var formattedDob = SimpleDateFormat("yyyy-MM-dd").format(old_dob)
        dateText.setText(formattedDob)
        // The picker opens at this calendar's date. It starts at today, not at the shown date of
        // birth, and after each pick it holds the picked date.
        var cal = Calendar.getInstance()
        // The picker reports months zero-based, as Calendar stores them, so they are copied across
        // without adjustment.
        val dateSetListener =
            DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            cal.set(Calendar.YEAR, year)
            cal.set(Calendar.MONTH, monthOfYear)
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            val myFormat = "yyyy-MM-dd"
            // Locale.US keeps the picked date in ASCII digits whatever the device locale, matching
            // the yyyy-MM-dd shape the save reads.
            val sdf = SimpleDateFormat(myFormat, Locale.US)
            dateText.text = sdf.format(cal.time)

        }
        dateText.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // A new dialog is built on each tap, opening at whatever date cal holds at that
                // moment.
                DatePickerDialog(
                    this@EditBasicInfoActivity, dateSetListener,
                    cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH)
                ).show()
            }
        })
    }
        /**
         * The toolbar's up arrow is handled exactly like the back button.
         */
        override fun onSupportNavigateUp(): Boolean {
            onBackPressed()
            return true
        }

        override fun onBackPressed() {
            // RESULT_OK with an empty Intent is set on every exit, saved or not, so the caller
            // gets the same result code either way.
            setResult(Activity.RESULT_OK,Intent())
            finish()
            return
        }

}
