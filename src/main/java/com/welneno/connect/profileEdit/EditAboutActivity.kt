/*
 * Lets the user edit a profile's about text and save it to the server. onCreate reads the profile
 * id and current text from the launching intent, fills the editor and wires the save button to
 * editProfile. editProfile sends the text asynchronously behind a progress dialog. On success the
 * activity closes with RESULT_OK; on failure it stays open and reports the error.
 */
package com.welneno.connect.profileEdit

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.welneno.connect.R
import com.welneno.connect.services.Model

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EditAboutActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate from the "id" extra and read by editProfile when building the request.
     */
    private lateinit var id:String

    override fun onCreate(savedInstanceState: Bundle?) {
       super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_edit_about)

        val toolbar:Toolbar = findViewById(R.id.edit_about_toolbar)

        setSupportActionBar(toolbar)

        val actionBar = supportActionBar!!

        actionBar.setDisplayHomeAsUpEnabled(true)

        // Throws if the caller omits "id"; a missing "about_me" only leaves the editor empty.
        id = intent.getStringExtra("id")!!
        val about:String = intent.getStringExtra("about_me") ?: ""

        findViewById<EditText>(R.id.edit_about_text).setText(about)

        findViewById<Button>(R.id.about_edit_save).setOnClickListener{ editProfile() }

    }

    private fun editProfile() {

        val progressDialog = ProgressDialog(this,R.style.AppTheme_Dark_Dialog)
        progressDialog.isIndeterminate = true
        progressDialog.setMessage("Updating Profile...")
        progressDialog.show()

        val aboutMe = findViewById<EditText>(R.id.edit_about_text).text.toString()
        val date = "2020-02-02"

        // Retrofit on Android delivers these callbacks on the main thread, so the dialog and toast
        // calls below may touch the UI.
        Model.welnenoApiServices.editAboutMe(Model.about_me_edit(id, aboutMe, date)).
            enqueue(object : Callback<Model.newProfileRes> {
                override fun onResponse(
                    call: Call<Model.newProfileRes>,
                    response: Response<Model.newProfileRes>
                ) {

                    // Needs both a 2xx code and a body whose status is "success"; any other status
                    // shows the error dialog.
                    if(response.isSuccessful && response.body()!!.status == "success"){

                        // finish() only schedules closing, so the toast and dismiss below still
                        // run.
                        onBackPressed()
                        Toast.makeText(this@EditAboutActivity,"Profile Updated Successfully...",Toast.LENGTH_LONG).show()
                        progressDialog.dismiss()

                    }else{

                        progressDialog.dismiss()
                        val builder = AlertDialog.Builder(this@EditAboutActivity)
                        builder.setTitle("Error")
                        builder.setMessage("Failed edit profile..")
                        builder.setCancelable(true)
                        val dialog = builder.create()
                        dialog.show()

                    }
                }

                override fun onFailure(call: Call<Model.newProfileRes>, t: Throwable) {

                    progressDialog.dismiss()
                    Toast.makeText(this@EditAboutActivity,"Error Occured "+t.toString(),Toast.LENGTH_LONG).show()

                }
            })

    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Every exit, including the up arrow and a successful save, reports RESULT_OK with an empty
     * Intent.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }
}
