/*
 * Lets the user edit the contact details passed in through the launching intent: pincode, residing
 * area, citizenship, mobile number and email. Whenever the pincode field holds exactly six
 * characters, a lookup is queued. A matching answer with status "yes" fills the city spinner with
 * its areas, and the answer is kept in pincodeValues. The save button checks that kept answer
 * against the field and the other inputs. editProfile then builds the request from the selected
 * pincodelist entry and sends it; on success the screen closes through onBackPressed.
 */
package com.welneno.connect.profileEdit

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.os.StrictMode
import android.text.Editable
import android.text.TextWatcher
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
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

class EditContactInfoActivity : AppCompatActivity() {

    /**
     * Set from the "id" extra with !!, so the launching intent must carry it or onCreate throws.
     * It is sent back unchanged as the first field of the update request.
     */
    private lateinit var id: String
    val policy: StrictMode.ThreadPolicy = StrictMode.ThreadPolicy.Builder().permitAll().build()
    /**
     * Uninitialized until the first lookup response that is successful, has a body and still
     * matches the field. Each later matching response replaces it, even one whose status is not
     * "yes", which the save check then rejects.
     */
    private lateinit var pincodeValues: Model.Result

    /**
     * Each view is looked up on first access, so none of these may be touched before
     * setContentView in onCreate.
     */
    private val edit_pincode_text by lazy { findViewById<EditText>(R.id.edit_pincode_text) }
    private val edit_city_select by lazy { findViewById<SearchableSpinner>(R.id.edit_city_select) }
    private val edit_citizenship_select by lazy { findViewById<SearchableSpinner>(R.id.edit_citizenship_select) }
    private val edit_mobile_text by lazy { findViewById<EditText>(R.id.edit_mobile_text) }
    private val edit_email_text by lazy { findViewById<EditText>(R.id.edit_email_text) }
    private val contact_edit_save by lazy { findViewById<Button>(R.id.contact_edit_save) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_contact_info)

        val myToolbar = findViewById(R.id.edit_contact_info_toolbar) as Toolbar
        setSupportActionBar(myToolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)


        // Relaxes StrictMode on the main thread; the pincode lookups below are asynchronous and do not need it
        StrictMode.setThreadPolicy(policy)

        id = intent.getStringExtra("id")!!

        // Missing extras become empty strings. An empty residing city or citizenship then matches
        // no adapter entry.
        val pincode = intent.getStringExtra("pincode") ?: ""
        val residingCity = intent.getStringExtra("residing_city") ?: ""
        val citizenship = intent.getStringExtra("citizenship") ?: ""
        val contact_no = intent.getStringExtra("contact_no") ?: ""
        val email = intent.getStringExtra("email") ?: ""

        // This first setText runs before the watcher exists, so it starts no lookup by itself.
        edit_pincode_text.setText(pincode)

        edit_pincode_text.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            // Called on every edit, including programmatic setText.
            override fun onTextChanged(displayPincode: CharSequence, start: Int, before: Int, count: Int) {
                // Only the length is checked, not the characters. For example, "56001" shows the
                // error, while "560001" queues a lookup. Every edit that lands on six characters
                // queues a fresh call.
                if (!(displayPincode.length == 6)) {
                    edit_pincode_text.requestFocus()
                    edit_pincode_text.setError("Enter Valid Pincode")
                } else {
                    val pincode_req = Model.pincode_data(displayPincode.toString())
                    // The answer arrives on the main thread; an answer for a pincode the field no
                    // longer holds is dropped.
                    Model.welnenoApiServices.pincodeCheck(pincode_req).enqueue(object : Callback<Model.Result> {
                        override fun onResponse(call: Call<Model.Result>, response: Response<Model.Result>) {
                            if (edit_pincode_text.text.toString() != pincode_req.pincode) return
                            if (response.isSuccessful && response.body() != null) {
                                pincodeValues = response.body()!!

                                // Only a "yes" status repopulates the city list. Any other status
                                // leaves the previous adapter in place and marks the field.
                                if (pincodeValues.pincodestatus == "yes") {
                                    var areasData = pincodeValues.areas
                                    var cityAdapter: ArrayAdapter<String> = ArrayAdapter<String>(
                                        this@EditContactInfoActivity,
                                        android.R.layout.simple_spinner_item,
                                        areasData
                                    )
                                    cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                                    edit_city_select.setAdapter(cityAdapter)
                                    // residingCity from the intent is preselected again after
                                    // every matching lookup, whenever it is among the new areas.
                                    var cityPosition = cityAdapter.getPosition(residingCity)
                                    edit_city_select.setSelection(cityPosition)
                                } else {
                                    edit_pincode_text.requestFocus()
                                    edit_pincode_text.setError("Enter Valid Pincode")
                                }
                            } else {
                                // A failed or empty reply leaves pincodeValues as it was. The save
                                // check still compares its pincodelist with the field.
                                Toast.makeText(this@EditContactInfoActivity, "Failed to fetch", Toast.LENGTH_LONG).show()
                            }
                        }

                        override fun onFailure(call: Call<Model.Result>, t: Throwable) {
                            Toast.makeText(this@EditContactInfoActivity, "Error Occured $t", Toast.LENGTH_LONG).show()
                        }
                    })
                }
            }
        })

        // Setting the text again, now that the watcher is attached, runs onTextChanged for the
        // starting pincode. A six-character pincode from the intent therefore starts a lookup that
        // can preselect residingCity.
        edit_pincode_text.setText(pincode)

        // drop(1) leaves the first entry of Data.country out of the citizenship choices.
        var adapterCitizenship = ArrayAdapter<String>(
            this,
            android.R.layout.simple_spinner_item,
            Data.country.drop(1)
        )
        adapterCitizenship.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        edit_citizenship_select.setAdapter(adapterCitizenship)
        // getPosition is -1 when the intent's citizenship is not in the list.
        var citizenshipPosition = adapterCitizenship.getPosition(citizenship)
        edit_citizenship_select.setSelection(citizenshipPosition)

        edit_mobile_text.setText(contact_no)
        edit_email_text.setText(email)

        contact_edit_save.setOnClickListener {

            // The pincode must be the one the last "yes" lookup answered for, with a city picked.
            if (edit_pincode_text.text.toString().isEmpty() || !(edit_pincode_text.text.toString().length >= 6) || !::pincodeValues.isInitialized ||
                pincodeValues.pincodestatus != "yes" || pincodeValues.pincodelist.getOrNull(edit_city_select.selectedItemPosition)?.pincode != edit_pincode_text.text.toString()) {
                edit_pincode_text.requestFocus()
                edit_pincode_text.setError("Enter Valid Pincode")
            } else if (edit_mobile_text.text.toString().isEmpty()) {
                edit_mobile_text.requestFocus()
                edit_mobile_text.setError("Enter Valid Mobile Number")
            } else if (edit_email_text.text.toString().isEmpty() || !(edit_email_text.text.toString().contains("@") && edit_email_text.text.toString().contains("."))) {
                edit_email_text.requestFocus()
                edit_email_text.setError("Enter Valid Email")
            } else {
                editProfile()
            }
        }
    }

    /**
     * Runs only after the save checks pass, so pincodeValues is initialized with a "yes" answer
     * here. The progress dialog stays up until one of the callbacks below dismisses it.
     */
    private fun editProfile() {

        val progressDialog = ProgressDialog(this,
            R.style.AppTheme_Dark_Dialog
        )
        progressDialog.isIndeterminate = true
        progressDialog.setMessage("Updating Profile...")
        progressDialog.show()

        var position = edit_city_select.selectedItemPosition
        var essentialData = pincodeValues.pincodelist
        // Indexes pincodelist by the spinner position, so pincodelist must be in the same order as
        // areas. The save check has made sure pincodeValues holds the "yes" answer for the
        // pincode in the field.
        var essData = essentialData[position]
        // Null fields in the pincode entry are sent as empty strings rather than omitted.
        var areaReq = essData.area?:""
        var stateReq = essData.state?:""
        var pincodeReq = essData.pincode?:""
        var talukReq = essData.taluk?:""
        var districtReq = essData.district?:""
        // With no citizenship selected, an empty string is sent.
        var citizenshipReq = edit_citizenship_select.selectedItem?.toString()?:""
        var mobile_noReq = edit_mobile_text.text.toString().toLong()
        var emailReq = edit_email_text.text.toString()

        // The arguments are positional, so their order must follow the parameter order of
        // Model.contact_info_edit. Country and dialling code are fixed constants, not taken from
        // the form.
        val userData = Model.contact_info_edit(
                id,
                areaReq,
                stateReq,
                "India",
                pincodeReq,
                talukReq,
                districtReq,
                citizenshipReq,
                "+91",
                mobile_noReq,
                emailReq,
                "2020-02-02"
        )

        // Callbacks arrive on the main thread, so they can touch the dialog and views directly.
        Model.welnenoApiServices.editContactInfo(userData).enqueue(object : Callback<Model.newProfileRes> {
            override fun onFailure(call: Call<Model.newProfileRes>, t: Throwable) {
                progressDialog.dismiss()
                Toast.makeText(
                        this@EditContactInfoActivity,
                        "Error Occured " + t.toString(),
                        Toast.LENGTH_LONG
                ).show()
            }

            override fun onResponse(call: Call<Model.newProfileRes>, response: Response<Model.newProfileRes>) {
                // Success needs both an HTTP success and a body status of "success". A
                // non-"success" status and an HTTP error show the same alert and keep the screen
                // open.
                if (response.isSuccessful) {
                    val jsonResponse = response.body()!!
                    if (jsonResponse.status == "success") {
                        // Finishes the activity before the toast is shown. The toast still appears
                        // because it only needs the context.
                        onBackPressed()
                        Toast.makeText(
                            this@EditContactInfoActivity,
                            "Profile Updated Successfully...",
                            Toast.LENGTH_LONG
                        ).show()
                        progressDialog.dismiss()
                    } else {
                        progressDialog.dismiss()
                        val builder = AlertDialog.Builder(this@EditContactInfoActivity)
                        builder.setTitle("Error")
                        builder.setMessage("Failed edit profile..")
                        builder.setCancelable(true)
                        val alert = builder.create()

                        alert.show()
                    }
                } else {
                    progressDialog.dismiss()
                    val builder = AlertDialog.Builder(this@EditContactInfoActivity)
                    builder.setTitle("Error")
                    builder.setMessage("Failed edit profile..")
                    builder.setCancelable(true)
                    val alert = builder.create()

                    alert.show()
                }
            }
        })
    }

    /**
     * The toolbar's up arrow goes through onBackPressed, so it returns the same result as the back
     * key.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        // Every exit, saved or not, returns RESULT_OK with an empty Intent, so the caller gets no
        // edited values back and cannot tell whether a save happened.
        setResult(RESULT_OK, Intent())
        finish()
    }

}
