/*
 * Edits professional details: education and employment type through searchable spinners, three
 * free-text fields, and an income field that is shown per month but sent per year. onCreate
 * prefills every control from the launching intent's extras and builds both spinner adapters. The
 * save button lets editProfile run only when the income field parses as an Int. editProfile
 * converts the income back to yearly, builds the request and enqueues it. The response is handled
 * as on the lifestyle screen: success closes with RESULT_OK, and other outcomes show an alert or
 * toast and keep the form.
 */
package com.welneno.connect.profileEdit

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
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

class EditProfessionalInfoActivity : AppCompatActivity() {

    private lateinit var id:String
    /**
     * Yearly income from the "income" extra, kept so editProfile can tell whether the monthly
     * figure shown was edited.
     */
    private var income=0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_professional_info)

        val toolbar = findViewById<Toolbar>(R.id.edit_professional_info_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        id=intent.getStringExtra("id")!!

        val education=intent.getStringExtra("highest_education") ?: ""
        val educationDetails=intent.getStringExtra("education_details") ?: ""
        val collegeInstitution=intent.getStringExtra("college_institution") ?: ""
        val occupation=intent.getStringExtra("occupation") ?: ""
        val employedIn=intent.getStringExtra("employed_in") ?: ""
        // A missing income extra reads as 0 and shows as "0". Integer division drops the
        // remainder. For example, a yearly 50000 shows as 4166; saved unchanged, it stays 50000.
        income=intent.getIntExtra("income",0)


        // The first Data.education element is dropped and an empty entry takes its place at
        // position 0.
        val educationSelectAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, arrayOf("")+Data.education.drop(1))
        educationSelectAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        val educationSelectSpinner = findViewById<SearchableSpinner>(R.id.edit_education_select)
        educationSelectSpinner.adapter = educationSelectAdapter
        // getPosition gives -1 when the extra is not among the entries; a missing or empty extra
        // matches the leading empty entry at 0.
        val educationPosition = educationSelectAdapter.getPosition(education)
        findViewById<SearchableSpinner>(R.id.edit_education_select).setSelection(educationPosition)

        findViewById<EditText>(R.id.edit_edu_details_text).setText(educationDetails)
        findViewById<EditText>(R.id.edit_college_text).setText(collegeInstitution)
        findViewById<EditText>(R.id.edit_occupation_text).setText(occupation)
        // the income extra is yearly; the field shows it per month
        findViewById<EditText>(R.id.edit_income_text).setText((income/12).toString())


        // Unlike the education list, every Data.employedin entry is kept, after a leading empty
        // one.
        val employeeSelectAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, arrayOf("")+Data.employedin)
        employeeSelectAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        val employeeSelectSpinner = findViewById<SearchableSpinner>(R.id.edit_employee_select)
        employeeSelectSpinner.adapter = employeeSelectAdapter
        val employedInPosition = employeeSelectAdapter.getPosition(employedIn)
        findViewById<SearchableSpinner>(R.id.edit_employee_select).setSelection(employedInPosition)



        findViewById<Button>(R.id.professional_edit_save).setOnClickListener{
            // toIntOrNull rejects empty text, decimals and values beyond Int range, though a
            // leading minus sign still passes; on rejection the field gets focus and an error
            // instead of a request.
            if (findViewById<EditText>(R.id.edit_income_text).text.toString().toIntOrNull() == null) {
                findViewById<EditText>(R.id.edit_income_text).requestFocus()
                findViewById<EditText>(R.id.edit_income_text).error = "Enter Valid Income"
            } else {
                editProfile()
            }
        }
    }

    private fun editProfile(){

        val progressDialog = ProgressDialog(this, R.style.AppTheme_Dark_Dialog)
        progressDialog.isIndeterminate = true
        progressDialog.setMessage("Updating Profile...")
        progressDialog.show();

        // A null selection becomes an empty string. The save listener has made sure the income
        // field holds a number. A monthly value above 178956970 overflows Int when multiplied by 12.
        val education= findViewById<SearchableSpinner>(R.id.edit_education_select).selectedItem?.toString() ?: ""
        // Text fields are sent as typed, empty ones as empty strings.
        val college_institution= findViewById<EditText>(R.id.edit_college_text).text.toString()
        val education_details= findViewById<EditText>(R.id.edit_edu_details_text).text.toString()
        val employee= findViewById<SearchableSpinner>(R.id.edit_employee_select).selectedItem?.toString() ?: ""
        val occupation= findViewById<EditText>(R.id.edit_occupation_text).text.toString()
        // monthly income from the field, sent as yearly; an unchanged field sends the yearly
        // income it was shown from
        val monthly=findViewById<EditText>(R.id.edit_income_text).text.toString()
        // Only an exact text match counts as unchanged: editing 4166 to 5000 sends 60000, and
        // typing "04166" sends 49992, not the stored yearly value.
        val income=if (monthly==(this.income/12).toString()) this.income else (monthly.toInt())*12




        // The last argument is a fixed literal, the same on every save.
        val professional_info_edit=Model.professional_info_edit(id,education,college_institution,education_details,employee,occupation,income,"2020-02-02")

        Model.welnenoApiServices.editProfessionalInfo(professional_info_edit).enqueue(object : Callback<Model.newProfileRes> {

            override fun onResponse(
                call: Call<Model.newProfileRes>,
                response: Response<Model.newProfileRes>
            ) {
                // Success needs both an HTTP 2xx and a body status of exactly "success";
                // onBackPressed then closes the screen with RESULT_OK.
                if(response.isSuccessful && response.body()!!.status=="success") {
                    onBackPressed()
                    Toast.makeText(this@EditProfessionalInfoActivity, "Profile Updated Successfully...",Toast.LENGTH_LONG).show()
                    progressDialog.dismiss()
                }
                else{

                    // A non-2xx or any other status dismisses the progress dialog and keeps the
                    // edits on screen behind an alert.
                    progressDialog.dismiss()
                    val  builder = AlertDialog.Builder(this@EditProfessionalInfoActivity)
                    builder.setTitle("Error")
                    builder.setMessage("Failed edit profile..")
                    builder.setCancelable(true)

                    val alertDialog = builder.create()
                    alertDialog.show()
                }

            }

            // Network and conversion errors show the throwable's text and leave the form open for
            // another save.
            override fun onFailure(call: Call<Model.newProfileRes>, t: Throwable) {
                progressDialog.dismiss()
                Toast.makeText(this@EditProfessionalInfoActivity, "Error Occured "+t.toString(),Toast.LENGTH_LONG).show()
            }

        })
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * The result intent carries no data, so the caller sees RESULT_OK whether or not a save
     * happened.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

}
