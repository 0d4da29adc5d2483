/*
 * Shows a form prefilled from the launching intent's "interests", "music", "sports" and "food"
 * extras and sends the edited values, with the required "id" extra, to the lifestyle edit
 * endpoint. onCreate fills the four fields and wires the save button. editProfile reads the fields
 * back, shows a progress dialog and enqueues the request. The callback either closes the screen or
 * leaves the form open for another try.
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

class EditLifeStyleActivity : AppCompatActivity() {

    /**
     * Record key from the "id" extra, set once in onCreate and sent with every update.
     */
    private lateinit var id:String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_life_style)

        val toolbar = findViewById<Toolbar>(R.id.edit_life_style_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // The !! makes a launch without an "id" extra throw here, before the form is shown.
        id=intent.getStringExtra("id")!!

        // Missing extras become empty strings, so the fields start blank rather than showing
        // "null".
        val hobby=intent.getStringExtra("interests") ?: ""
        val music=intent.getStringExtra("music") ?: ""
        val sports=intent.getStringExtra("sports") ?: ""
        val food=intent.getStringExtra("food") ?: ""

        findViewById<EditText>(R.id.edit_hobby_text).setText(hobby)
        findViewById<EditText>(R.id.edit_music_text).setText(music)
        findViewById<EditText>(R.id.edit_sports_text).setText(sports)
        findViewById<EditText>(R.id.edit_food_text).setText(food)

        findViewById<Button>(R.id.life_style_edit_save).setOnClickListener{
            editProfile()
        }
    }

    private fun editProfile(){


        val progressDialog = ProgressDialog(this, R.style.AppTheme_Dark_Dialog)
        progressDialog.isIndeterminate = true
        progressDialog.setMessage("Updating Profile...")
        progressDialog.show();

        // Fields are read at save time, so an emptied field is sent as an empty string.
        val food= findViewById<EditText>(R.id.edit_food_text).text.toString()
        val hobby= findViewById<EditText>(R.id.edit_hobby_text).text.toString()
        val music= findViewById<EditText>(R.id.edit_music_text).text.toString()
        val sports= findViewById<EditText>(R.id.edit_sports_text).text.toString()


        // Arguments follow the constructor's order, food before hobby, which differs from the
        // order the fields are filled; the last argument is a fixed literal, the same on every
        // save.
        val life_style=Model.life_style_edit(id,food,hobby,music,sports,"2020-02-02");

        // enqueue returns at once; Retrofit on Android runs the callback on the main thread, so it
        // can touch dialogs and views.
        Model.welnenoApiServices.editLifeStyle(life_style).enqueue(object : Callback<Model.newProfileRes> {

            override fun onResponse(
                call: Call<Model.newProfileRes>,
                response: Response<Model.newProfileRes>
            ) {
                // Success needs both an HTTP 2xx and a body whose status is exactly "success".
                if(response.isSuccessful && response.body()!!.status=="success") {
                    onBackPressed()
                    Toast.makeText(this@EditLifeStyleActivity, "Profile Updated Successfully...",Toast.LENGTH_LONG).show()
                    progressDialog.dismiss()
                }
                else{

                    // A non-2xx or any other status keeps the form and its edits open behind an
                    // alert, so the user can save again.
                    progressDialog.dismiss();
                    val builder = AlertDialog.Builder(this@EditLifeStyleActivity)
                    builder.setTitle("Error")
                    builder.setMessage("Failed edit profile..")
                    builder.setCancelable(true)

                    val alertDialog = builder.create()
                    alertDialog.show()
                }

            }

            // Network and conversion errors land here; the throwable's text goes into the toast
            // and the form stays open.
            override fun onFailure(call: Call<Model.newProfileRes>, t: Throwable) {
                progressDialog.dismiss()
                Toast.makeText(this@EditLifeStyleActivity, "Error Occured "+t.toString(),Toast.LENGTH_LONG).show()
            }

        })
    }

    /**
     * The toolbar's up arrow takes the same exit as back.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * The result intent carries no data, so the caller only learns that the screen closed, never
     * whether a save happened.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }
}
