/*
 * Lets the user edit a profile's religion details: religion, caste, subcaste, star, raasi, dosham
 * and gothra. onCreate reads the current values from the launching intent, fills the text fields
 * and the star, raasi and dosham spinners from Data, and asks the business service for the lists
 * that decide which religions and castes are offered. When that answer arrives, choosing a
 * religion rebuilds the caste spinner from the stored list, so currentList must be loaded before
 * Save does anything. editProfile reads the widgets back into a religion_info_edit request, and on
 * success onBackPressed closes the screen with RESULT_OK.
 */
package com.welneno.connect.profileEdit

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.StrictMode
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.welneno.connect.R
import com.welneno.connect.services.Data
import com.welneno.connect.services.Model.business_data
import com.welneno.connect.services.Model.list
import com.welneno.connect.services.Model.lists
import com.welneno.connect.services.Model.newProfileRes
import com.welneno.connect.services.Model.welnenoApiServices
import com.welneno.connect.services.Model.religion_info_edit
import com.toptoche.searchablespinnerlibrary.SearchableSpinner

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EditReligionInfoActivity : AppCompatActivity() {
    /**
     * Thread policy with every check allowed; onCreate installs it on the main thread.
     */
    val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
    private lateinit var user_id: String
    private lateinit var domainid: String
    private lateinit var id: String
    /**
     * Business lists from the first successful getBusiness response. It stays uninitialised if
     * that call fails, and both the caste rebuild and the save button depend on it.
     */
    private lateinit var currentList: list
    private var business: lists? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_religion_info)

        val toolbar = findViewById<Toolbar>(R.id.edit_religion_info_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // Relaxes StrictMode on the main thread; the business lists below are fetched asynchronously and do not need it.
        StrictMode.setThreadPolicy(policy)
        // The user and domain ids come from the app's private preferences, and domainid is wrapped
        // into the business_data request below.
        val sharedPref = getSharedPreferences(
            "WELNENO_INFO",
            Context.MODE_PRIVATE
        )
        user_id = sharedPref.getString("user_id", "")!!
        domainid = sharedPref.getString("domainid", "")!!
        val business_data = business_data(domainid)

        // The profile id is required, because a missing extra makes !! throw and the screen fails
        // to open.
        id = intent.getStringExtra("id")!!

        // Each extra falls back to an empty string when it is missing or empty, so the getPosition
        // lookups below search for "" rather than null.
        var religion =
            if (intent.getStringExtra("religion").isNullOrEmpty()) "" else intent.getStringExtra("religion")
        var caste =
            if (intent.getStringExtra("caste").isNullOrEmpty()) "" else intent.getStringExtra("caste")
        var subcaste =
            if (intent.getStringExtra("subcaste").isNullOrEmpty()) "" else intent.getStringExtra("subcaste")
        var star =
            if (intent.getStringExtra("star").isNullOrEmpty()) "" else intent.getStringExtra("star")
        var raasi =
            if (intent.getStringExtra("raasi").isNullOrEmpty()) "" else intent.getStringExtra("raasi")
        var dosham =
            if (intent.getStringExtra("dosham").isNullOrEmpty()) "" else intent.getStringExtra("dosham")
        var gothra =
            if (intent.getStringExtra("gothra").isNullOrEmpty()) "" else intent.getStringExtra("gothra")
        var domid = intent.getStringExtra("domainid")



        // religion: the lists come from the business, fetched without blocking the screen
        welnenoApiServices.getBusiness(business_data).enqueue(object : Callback<list> {
            override fun onResponse(call: Call<list>, response: Response<list>) {
                // A success code with an empty body is treated like a failure and only shows a
                // toast.
                if (response.isSuccessful && response.body() != null) {
                    currentList = response.body()!!
                    val religionList = getReligionList(currentList)
                    val religionAdapter =
                        ArrayAdapter(
                            this@EditReligionInfoActivity,
                            android.R.layout.simple_spinner_item, religionList
                        )
                    religionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    val spinner_religion = findViewById<SearchableSpinner>(R.id.edit_religion_select)
                    spinner_religion.setAdapter(religionAdapter)
                    // getPosition returns -1 when the stored religion is not among the offered
                    // ones.
                    spinner_religion.setSelection(religionAdapter.getPosition(religion))
                    spinner_religion.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(
                            parent: AdapterView<*>,
                            view: View?,
                            position: Int,
                            id: Long
                        ) {
                            // position indexes the same filtered array the adapter shows, because
                            // getCasteList rebuilds it with getReligionList from the same list.
                            val casteList = getCasteList(currentList, position)
                            val caste_adapter =
                                ArrayAdapter(
                                    this@EditReligionInfoActivity,
                                    android.R.layout.simple_spinner_item, casteList
                                )
                            caste_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                            val spinner_caste = findViewById<SearchableSpinner>(R.id.edit_caste_select)
                            spinner_caste.setAdapter(caste_adapter)
                            // The caste from the intent is preselected every time, even after the
                            // user switches religion, so it only lands when the new caste list
                            // contains it.
                            spinner_caste.setSelection(caste_adapter.getPosition(caste))
                        }

                        override fun onNothingSelected(parent: AdapterView<*>) {

                        }
                    })
                } else {
                    Toast.makeText(this@EditReligionInfoActivity, "Failed to fetch", Toast.LENGTH_LONG).show()
                }
            }

            override fun onFailure(call: Call<list>, t: Throwable) {
                Toast.makeText(this@EditReligionInfoActivity, "Error Occured $t", Toast.LENGTH_LONG).show()
            }
        })

        findViewById<EditText>(R.id.edit_subcaste_text).setText(subcaste)

        // star
        val starList = Array<String>(1) { "" } + Data.star.drop(1)
        val star_adapter =
            ArrayAdapter(this, android.R.layout.simple_spinner_item, starList)

        star_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        val spinner_star = findViewById<SearchableSpinner>(R.id.edit_star_select)
        spinner_star.setAdapter(star_adapter)
        spinner_star.setSelection(star_adapter.getPosition(star))

        // raasi
        val raasiList = Array<String>(1) { "" } + Data.raasiname
        // Names and values both get a blank at index 0, so a position in the name spinner matches
        // the same position in the value list. The preselection therefore looks the intent's raasi
        // up among values, not names. For example, an intent holding Data.raasivalue[2] is found
        // at position 3, which shows Data.raasiname[2].
        val raasivalue = Array<String>(1) { "" } + Data.raasivalue
        val raasi_adapter =
            ArrayAdapter(this, android.R.layout.simple_spinner_item, raasiList)
        val value_adapter =
            ArrayAdapter(this, android.R.layout.simple_spinner_item, raasivalue)

        raasi_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        val spinner_raasi = findViewById<SearchableSpinner>(R.id.edit_raasi_select)
        spinner_raasi.setAdapter(raasi_adapter)
        spinner_raasi.setSelection(value_adapter.getPosition(raasi))

        // dosham
        val doshamList = Data.dosham
        val dosham_adapter =
            ArrayAdapter(this, android.R.layout.simple_spinner_item, doshamList)

        dosham_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        val spinner_dosham = findViewById<SearchableSpinner>(R.id.edit_dosham_select)
        spinner_dosham.setAdapter(dosham_adapter)
        spinner_dosham.setSelection(dosham_adapter.getPosition(dosham))

        findViewById<EditText>(R.id.edit_gothra_text).setText(gothra)

        // Save only calls editProfile once the business lists have loaded. Before that, or after a
        // failed fetch, a tap does nothing.
        val savePro: Button = findViewById(R.id.religion_edit_save)
        savePro.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Without the business lists the religion and caste would be sent empty.
                if (::currentList.isInitialized) editProfile()
            }
        })


    }

    /**
     * Collects the widget values into one request, shows a blocking progress dialog and posts the
     * request. The dialog is dismissed on each of the three outcomes.
     */
    private fun editProfile() {
        // create progress dialog
        val progressDialog =
            ProgressDialog(
                this,
                R.style.AppTheme_Dark_Dialog
            )
        progressDialog.setIndeterminate(true)
        progressDialog.setMessage("Updating Profile...")
        progressDialog.show()

        // get religion_info values
        val religion =
            if (findViewById<SearchableSpinner>(R.id.edit_religion_select).getSelectedItem() != null) findViewById<SearchableSpinner>(
                R.id.edit_religion_select
            ).getSelectedItem().toString() else ""
        // Spinners with no selection, such as the caste spinner before its adapter is set, give an
        // empty string instead of null.
        val caste =
            if (findViewById<SearchableSpinner>(R.id.edit_caste_select).getSelectedItem() != null) findViewById<SearchableSpinner>(
                R.id.edit_caste_select
            ).getSelectedItem().toString() else ""
        val subcaste = findViewById<EditText>(R.id.edit_subcaste_text).getText().toString()
        val star =
            if (findViewById<SearchableSpinner>(R.id.edit_star_select).getSelectedItem() != null) findViewById<SearchableSpinner>(
                R.id.edit_star_select
            ).getSelectedItem().toString() else ""
        // the raasi spinner starts with an empty entry, so positions are shifted by one
        val raasi =
            if (findViewById<SearchableSpinner>(R.id.edit_raasi_select).getSelectedItemPosition() > 0) Data.raasivalue.get(
                findViewById<SearchableSpinner>(R.id.edit_raasi_select).getSelectedItemPosition() - 1
            ) else ""


        // Dosham is sent as its displayed text.
        val dosham =
            if (findViewById<SearchableSpinner>(R.id.edit_dosham_select).getSelectedItem() != null) findViewById<SearchableSpinner>(
                R.id.edit_dosham_select
            ).getSelectedItem().toString() else ""
        val gothra = findViewById<EditText>(R.id.edit_gothra_text).getText().toString()

        // Raasi goes out as its value from Data.raasivalue, while the other spinners send their
        // displayed text.
        val editInfo = religion_info_edit(
            id,
            religion,
            caste,
            subcaste,
            star,
            raasi,
            dosham,
            gothra,
            "2020-02-02"
        )

        welnenoApiServices.editReligionInfo(editInfo).enqueue(object : Callback<newProfileRes> {
            override fun onResponse(
                call: Call<newProfileRes>,
                response: Response<newProfileRes>
            ) {
                // A save only counts when the response has a success code and status "success".
                // Any other response falls through to the error dialog.
                if (response.isSuccessful) {
                    if (response.body()!!.status.equals("success")) {
                        // This finishes the screen with RESULT_OK before the toast and the
                        // dismissal run.
                        onBackPressed()
                        Toast.makeText(
                            this@EditReligionInfoActivity,
                            "Profile Updated Successfully...",
                            Toast.LENGTH_LONG
                        ).show()
                        progressDialog.dismiss()
                        return
                    }
                }
                progressDialog.dismiss()
                val builder = AlertDialog.Builder(
                    this@EditReligionInfoActivity
                )
                //set title for alert dialog
                builder.setTitle("Error")
                //set message for alert dialog
                builder.setMessage("Failed edit profile..")
                builder.setCancelable(true)
                // create alert dialog
                val alertDialog = builder.create()
                alertDialog.show()
            }

            // Network or conversion errors show the throwable's text in a toast, and no dialog
            // appears.
            override fun onFailure(call: Call<newProfileRes>, t: Throwable) {
                progressDialog.dismiss()
                Toast.makeText(
                    this@EditReligionInfoActivity,
                    "Error Occured " + t.toString(),
                    Toast.LENGTH_LONG
                ).show()
            }
        })
    }

    /**
     * Builds the religions the business offers, in a fixed order, adding each one only when its
     * field holds exactly that label. For example, hindu = "Hindu", muslim = "" and christian =
     * "Christian" give ["Hindu", "Christian"].
     */
    private fun getReligionList(currentList: list): Array<String> {
        val religionList = ArrayList<String>()
        if (currentList.hindu == "Hindu") religionList.add("Hindu")
        if (currentList.muslim == "Muslim") religionList.add("Muslim")
        if (currentList.christian == "Christian") religionList.add("Christian")
        if (currentList.kchristian == "Kerala Christian") religionList.add("Kerala Christian")
        if (currentList.sikh == "Sikh") religionList.add("Sikh")
        if (currentList.jain == "Jain") religionList.add("Jain")
        if (currentList.buddhist == "Buddhist") religionList.add("Buddhist")

        return religionList.toTypedArray()
    }

    private fun getCasteList(currentList: list, position: Int): Array<String> {
        // Rebuilds the filtered array so that position means the same as in the religion spinner.
        val religion = getReligionList(currentList)[position]
        // hcaste is the starting value, and the checks below cover every name getReligionList can
        // produce.
        var caste = currentList.hcaste
        if (religion == "Hindu") caste = currentList.hcaste
        if (religion == "Muslim") caste = currentList.mcaste
        if (religion == "Christian") caste = currentList.ccaste
        if (religion == "Kerala Christian") caste = currentList.kcaste
        if (religion == "Sikh") caste = currentList.scaste
        if (religion == "Jain") caste = currentList.jcaste
        if (religion == "Buddhist") caste = currentList.bcaste

        // Splits the comma-separated caste field without trimming: "A, B" gives ["A", " B"], and
        // an empty field gives one blank entry.
        return caste.split(",").toTypedArray()
    }

    /**
     * The toolbar's up arrow leaves through the same exit as the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Every exit reports RESULT_OK with an empty intent, whether or not a save happened.
     */
    override fun onBackPressed() {
        val returnIntent = Intent()
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }
}
