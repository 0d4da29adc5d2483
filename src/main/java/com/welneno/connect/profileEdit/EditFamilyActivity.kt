/*
 * Lets the user edit a profile's family details and send them to the server. onCreate fills three
 * radio groups, four shared-adapter spinners and three text fields from the launching intent's
 * string extras, then wires the save button. The button checks the form and only then calls
 * editProfile, which reads the same views back, builds a Model.family_info_edit and enqueues it on
 * Model.welnenoApiServices.editFamilyInfo. A "success" reply leaves through onBackPressed, which
 * always returns RESULT_OK to the caller; any other outcome keeps the screen open with an error
 * dialog or toast.
 */
package com.welneno.connect.profileEdit

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.welneno.connect.R
import com.welneno.connect.services.Data
import com.welneno.connect.services.Model
import com.toptoche.searchablespinnerlibrary.SearchableSpinner
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EditFamilyActivity : AppCompatActivity() {
    /**
     * Profile key taken from the "id" extra in onCreate and sent with every edit request; it must
     * be set before editProfile runs.
     */
    private lateinit var id: String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_family)

        val toolbar: Toolbar = findViewById(R.id.edit_family_info_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        val edit_family_value:RadioGroup = findViewById(R.id.edit_family_value)

        val edit_family_value1:RadioButton = findViewById(R.id.edit_family_value1)
        val edit_family_value2:RadioButton = findViewById(R.id.edit_family_value2)
        val edit_family_value3:RadioButton = findViewById(R.id.edit_family_value3)
        val edit_family_value4:RadioButton = findViewById(R.id.edit_family_value4)

        val edit_family_type:RadioGroup = findViewById(R.id.edit_family_type)
        val edit_family_type1:RadioButton = findViewById(R.id.edit_family_type1)
        val edit_family_type2:RadioButton = findViewById(R.id.edit_family_type2)

        val edit_family_status:RadioGroup= findViewById(R.id.edit_family_status)
        val edit_family_status1:RadioButton= findViewById(R.id.edit_family_status1)
        val edit_family_status2:RadioButton= findViewById(R.id.edit_family_status2)
        val edit_family_status3:RadioButton= findViewById(R.id.edit_family_status3)

        // The caller must supply an "id" extra: a missing one gives null, and the cast to String
        // then throws, so the screen cannot open without it.
        id = intent.getStringExtra("id") as String
        // Every other extra falls back to "" when absent, so the checks and lookups below simply
        // find no match instead of failing.
        val family_value=intent.getStringExtra("family_value") ?:""
        val family_status=intent.getStringExtra("family_status") ?:""
        val family_type=intent.getStringExtra("family_type") ?:""
        val no_of_brothers=intent.getStringExtra("no_of_brothers") ?:""
        val no_of_sisters=intent.getStringExtra("no_of_sisters") ?:""
        val married_brothers=intent.getStringExtra("married_brothers") ?:""
        val married_sisters=intent.getStringExtra("married_sisters") ?:""
        val parents_no=intent.getStringExtra("parents_no") ?:""
        val father_name=intent.getStringExtra("father_name") ?:""
        val mother_name=intent.getStringExtra("mother_name") ?:""


        // Each incoming value must match one of these strings exactly; anything else, including
        // "", leaves the group as the layout sets it.
        if (family_value=="Orthodox"){
            edit_family_value.check(edit_family_value1.id)
        }else if (family_value=="Traditional"){
            edit_family_value.check(edit_family_value2.id)
        }else if (family_value=="Moderate"){
            edit_family_value.check(edit_family_value3.id)
        }else if (family_value=="Liberal"){
            edit_family_value.check(edit_family_value4.id)
        }

        if (family_type=="Joint Family"){
            edit_family_type.check(edit_family_type1.id)
        }else if (family_type=="Nuclear Family"){
            edit_family_type.check(edit_family_type2.id)
        }

        if (family_status=="Middle Class"){
            edit_family_status.check(edit_family_status1.id)
        }else if (family_status=="Upper Middle Class"){
            edit_family_status.check(edit_family_status2.id)
        }
        else if (family_status=="Rich/Affluent"){
            edit_family_status.check(edit_family_status3.id)
        }

        // One adapter backs all four spinners, so they all offer the same Data.bro_sis entries and
        // a change to that list affects every count field.
        val bro_sis = ArrayAdapter(this, android.R.layout.simple_spinner_item, Data.bro_sis)
        bro_sis.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        findViewById<SearchableSpinner>(R.id.edit_no_of_bro).adapter = bro_sis
        findViewById<SearchableSpinner>(R.id.edit_no_of_sis).adapter = bro_sis
        findViewById<SearchableSpinner>(R.id.edit_married_bro).adapter = bro_sis
        findViewById<SearchableSpinner>(R.id.edit_married_sis).adapter = bro_sis

        // getPosition matches the incoming string against the adapter's entries by equality and
        // returns -1 when none match, e.g. when the extra was missing and is "".
        val brothersPosition = bro_sis.getPosition(no_of_brothers)
        val sistersPosition = bro_sis.getPosition(no_of_sisters)
        val marriedBrothersPosition = bro_sis.getPosition(married_brothers)
        val marriedSistersPosition = bro_sis.getPosition(married_sisters)
        findViewById<SearchableSpinner>(R.id.edit_no_of_bro).setSelection(brothersPosition)
        findViewById<SearchableSpinner>(R.id.edit_no_of_sis).setSelection(sistersPosition)
        findViewById<SearchableSpinner>(R.id.edit_married_bro).setSelection(marriedBrothersPosition)
        findViewById<SearchableSpinner>(R.id.edit_married_sis).setSelection(marriedSistersPosition)

        // Text fields take the raw strings as given; an absent extra leaves them empty, which the
        // save check then rejects for the parent number.
        findViewById<EditText>(R.id.edit_parent_no).setText(parents_no)
        findViewById<EditText>(R.id.edit_father_name).setText(father_name)
        findViewById<EditText>(R.id.edit_mother_name).setText(mother_name)

        findViewById<Button>(R.id.family_edit_save).setOnClickListener {
            // checkedRadioButtonId is -1 for a group with nothing selected, so this branch stops
            // the save until all three groups have a choice and editProfile can look up each
            // checked button.
            if (edit_family_value.checkedRadioButtonId == -1 || edit_family_type.checkedRadioButtonId == -1 || edit_family_status.checkedRadioButtonId == -1) {
                Toast.makeText(this, "Select Family Value, Type and Status", Toast.LENGTH_LONG).show()
            } else if (findViewById<EditText>(R.id.edit_parent_no).text.toString().toLongOrNull() == null) {
                findViewById<EditText>(R.id.edit_parent_no).requestFocus()
                findViewById<EditText>(R.id.edit_parent_no).error = "Enter Valid Parent Number"
            } else {
                editProfile()
            }
        }

    }

    /**
     * Gathers the form's current values, posts them, and shows a blocking progress dialog until
     * the callback answers.
     */
    private fun editProfile() {
        // The dialog is dismissed in every callback branch; a path that skipped dismiss would
        // leave it on screen.
        val progress = ProgressDialog(this, R.style.AppTheme_Dark_Dialog)
        progress.isIndeterminate = true
        progress.setMessage("Updating Profile...")
        progress.show()

        val familyValueGroup: RadioGroup = findViewById(R.id.edit_family_value)
        // The save listener has made sure each group has a checked button.
        val familyValueButton: RadioButton = findViewById(familyValueGroup.checkedRadioButtonId)

        val familyTypeGroup: RadioGroup = findViewById(R.id.edit_family_type)
        val familyTypeButton: RadioButton = findViewById(familyTypeGroup.checkedRadioButtonId)

        val familyStatusGroup: RadioGroup = findViewById(R.id.edit_family_status)
        val familyStatusButton: RadioButton = findViewById(familyStatusGroup.checkedRadioButtonId)

        // The button labels themselves are what gets sent, so the layout's label text has to equal
        // the strings onCreate compares against, or a saved value will not be re-selected next
        // time.
        val family_value=familyValueButton.text.toString()
        val family_type=familyTypeButton.text.toString()
        val family_status=familyStatusButton.text.toString()

        val parent_no_text : EditText = findViewById(R.id.edit_parent_no)
        // The save listener has made sure the field holds a number.
        val parents_no=parent_no_text.text.toString().toLong()

        val brothersSpinner: SearchableSpinner = findViewById(R.id.edit_no_of_bro)
        // selectedItem is turned into an Int, so each entry of Data.bro_sis that can be selected
        // has to read as a whole number for toInt to succeed.
        val no_of_brothers = brothersSpinner.selectedItem.toString().toInt()

        val sistersSpinner: SearchableSpinner = findViewById(R.id.edit_no_of_sis)
        val no_of_sisters = sistersSpinner.selectedItem.toString().toInt()

        val marriedBrothersSpinner: SearchableSpinner = findViewById(R.id.edit_married_bro)
        val married_brothers = marriedBrothersSpinner.selectedItem.toString().toInt()

        val marriedSistersSpinner: SearchableSpinner = findViewById(R.id.edit_married_sis)
        val married_sisters = marriedSistersSpinner.selectedItem.toString().toInt()

        val father_name_text:EditText = findViewById(R.id.edit_father_name)
        val father_name=father_name_text.text.toString()

        val mother_name_text:EditText = findViewById(R.id.edit_mother_name)
        val mother_name=mother_name_text.text.toString()

        // Argument order matters here: the constructor takes value, type, status, parent number,
        // then brothers, sisters, married brothers, married sisters, then the two names, and
        // swapping two same-typed values would still compile.
        val family_info= Model.family_info_edit(id,family_value,family_type,family_status,parents_no,no_of_brothers,no_of_sisters,married_brothers,married_sisters,father_name,mother_name,"2020-02-02")
        Model.welnenoApiServices.editFamilyInfo(family_info).enqueue(object :
            Callback<Model.newProfileRes> {
            override fun onResponse(
                call: Call<Model.newProfileRes>,
                response: Response<Model.newProfileRes>) {
                // isSuccessful covers only HTTP 2xx; a 2xx reply whose body status is not
                // "success" still gets the error dialog below.
                if (response.isSuccessful) {
                    val res = response.body()
                    // The body is forced non-null, so a 2xx reply with an empty body throws here
                    // instead of reaching either branch.
                    if (res!!.status == "success") {
                        // Leaving through onBackPressed sets RESULT_OK and finishes, letting the
                        // caller reload; the toast uses the finishing activity but still shows
                        // because it is posted at once.
                        this@EditFamilyActivity.onBackPressed()
                        Toast.makeText(this@EditFamilyActivity,"Profile Updated Successfully...",Toast.LENGTH_LONG).show()
                        progress.dismiss()
                    } else {
                        progress.dismiss()
                        val alertDialog = AlertDialog.Builder(this@EditFamilyActivity)
                        alertDialog.setTitle("Error")
                        alertDialog.setMessage("Failed edit profile..")
                        alertDialog.setCancelable(true)
                        val dialog = alertDialog.create()
                        dialog.show()
                    }
                } else {
                    // Non-2xx replies get the same dialog text as a rejected edit, so the user
                    // cannot tell the two cases apart.
                    progress.dismiss()
                    val alertDialog = AlertDialog.Builder(this@EditFamilyActivity)
                    alertDialog.setTitle("Error")
                    alertDialog.setMessage("Failed edit profile..")
                    alertDialog.setCancelable(true)
                    val dialog = alertDialog.create()
                    dialog.show()
                }
            }

            // Called for network or conversion failures with no HTTP reply; the Throwable's
            // toString, class name and message, is shown to the user as-is.
            override fun onFailure(call: Call<Model.newProfileRes>, t: Throwable) {
                progress.dismiss()
                Toast.makeText(this@EditFamilyActivity,"Error Occured "+t.toString(), Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * The toolbar's up arrow goes through the same path as the back key, so it also reports
     * RESULT_OK.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * The result is RESULT_OK whether or not a save happened, so a caller cannot use it to tell a
     * save from a plain exit; the empty intent carries no data.
     */
    override fun onBackPressed() {
        val returnIntent = Intent()
        setResult(RESULT_OK, returnIntent)
        finish()
    }
}
