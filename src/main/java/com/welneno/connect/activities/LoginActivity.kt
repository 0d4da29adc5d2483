/*
 * Signs a user in, or starts password recovery, through Retrofit calls on
 * Model.welnenoApiServices. Login is a chain of two requests: the login call returns a profile,
 * and that profile's domainid is then used to fetch the business details. Only when both calls
 * succeed are the combined fields saved to "WELNENO_INFO" and HomeActivity started in a new task.
 * The forgot-password path asks the server for an OTP and passes the reply to
 * ForgotPasswordActivity. Each request shows a ProgressDialog, and every response and failure
 * branch dismisses it.
 */
package com.welneno.connect.activities

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.StrictMode
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.welneno.connect.R
import com.welneno.connect.services.Data
import com.welneno.connect.services.Model
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginActivity : AppCompatActivity(){

  /**
   * Created with each activity instance and installed in onCreate. permitAll turns off every
   * StrictMode thread check for the thread that installs it.
   */
  val policy : StrictMode.ThreadPolicy = StrictMode.ThreadPolicy.Builder().permitAll().build()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_login)
    StrictMode.setThreadPolicy(policy)

    findViewById<Button>(R.id.login_button).setOnClickListener {
      val username = findViewById<EditText>(R.id.username_txt).text.toString()
      val password = findViewById<EditText>(R.id.password_txt).text.toString()
      // The domain id comes from Data.domainid, not from anything the user types.
      val domainId = Data.domainid
      // Both fields must be non-empty. Nothing is trimmed, so a field holding only spaces counts
      // as filled.
      if (findViewById<EditText>(R.id.username_txt).text.toString().isNotEmpty() &&
          findViewById<EditText>(R.id.password_txt).text.toString().isNotEmpty()){
        login(username,password,domainId)
      }else{
        Toast.makeText(this,"Enter Username and Password",Toast.LENGTH_LONG).show()
      }
    }

    findViewById<TextView>(R.id.linkForgot).setOnClickListener {
      val username = findViewById<EditText>(R.id.username_txt).text.toString()
      // Recovery needs only the username. If it is empty, the field gets focus and an inline
      // error, and no request is sent.
      if (TextUtils.isEmpty(findViewById<EditText>(R.id.username_txt).text.toString())) {
        findViewById<EditText>(R.id.username_txt).requestFocus()
        findViewById<EditText>(R.id.username_txt).setError("Enter Username")
      }else{
        forgotPassword(username)
      }
    }

    findViewById<TextView>(R.id.linkRegister).setOnClickListener {
      val intent = Intent(this, SignupActivity::class.java)
      // The signup screen replaces the whole task, so Back from it does not return here.
      intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or
          Intent.FLAG_ACTIVITY_NEW_TASK
      startActivity(intent)
    }
  }

  private fun forgotPassword(username: String) {

    val progressDialog = ProgressDialog(this, R.style.AppTheme_Dark_Dialog)
    progressDialog.setMessage("Generating OTP...")
    progressDialog.show()

    val forgotPasswordData = Model.forgot_data(username, Data.domainid)

    // The intent is created before the call so the callback only has to add the OTP fields and
    // start it.
    val intent = Intent(this, ForgotPasswordActivity::class.java)
    Model.welnenoApiServices.preforgotpassword(forgotPasswordData).enqueue(object:
      Callback<Model.forgot_res> {
      override fun onResponse(call: Call<Model.forgot_res>, response: Response<Model.forgot_res>) {
        if(response.isSuccessful){
          val data = response.body()!!

          // The OTP reply is passed on field by field under these extra keys.
          intent.putExtra("id", data.id)
          intent.putExtra("otp", data.otp)
          intent.putExtra("details", data.otp_details)
          intent.putExtra("contact_no", data.contact_no)
          intent.putExtra("country_code", data.country_code)

          startActivity(intent)
          progressDialog.dismiss()
        }else{
          progressDialog.dismiss()
          val errorBody = response.errorBody()!!
          val errorBodyString = errorBody.string()
          // If the error body is not valid JSON, parsing falls back to an empty object, which
          // leads to the default message. For example, {"errors":["User not found"]} shows "User
          // not found", while a plain-text body or JSON with no "errors" array shows "Failed to
          // Generate OTP".
          val jsonObject = try { JSONObject(errorBodyString) } catch (e: JSONException) { JSONObject() }

          val alertBuilder = AlertDialog.Builder(this@LoginActivity)
          alertBuilder.setTitle("Error")
          alertBuilder.setMessage(jsonObject.optJSONArray("errors")?.optString(0) ?: "Failed to Generate OTP") //Set Alert dialog message here
          alertBuilder.setCancelable(true) //Allow Touch outside dialog to Dismiss
          val alert = alertBuilder.create()
          alert.show()
        }
      }

      override fun onFailure(call: Call<Model.forgot_res>, t: Throwable) {
        progressDialog.dismiss()
        Toast.makeText(this@LoginActivity, "Error Occured "+t.toString(), Toast.LENGTH_LONG).show()
      }

    })

  }

  /**
   * The email parameter carries whatever was typed in the username field.
   */
  private fun login(email: String, password: String, domainId: String) {

    val progressDialog = ProgressDialog(this, R.style.AppTheme_Dark_Dialog)
    progressDialog.isIndeterminate = true
    progressDialog.setMessage("Authenticating...")
    progressDialog.show()

    val loginData = Model.login_data(email, password, domainId)

    val call = Model.welnenoApiServices.login(loginData)

    // The task is cleared so that, after login, Back from HomeActivity does not return to this
    // screen.
    val intent = Intent(this, HomeActivity::class.java)
    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or
        Intent.FLAG_ACTIVITY_NEW_TASK

    call.enqueue(object: Callback<Model.profile>{
      override fun onResponse(call: Call<Model.profile>, response: Response<Model.profile>) {
        if(response.isSuccessful){
          val result = response.body()!!

          // This second request needs the domainid from the login response, so it can only be sent
          // from inside the first callback.
          val businessData = Model.business_data(result.domainid)
          Model.welnenoApiServices.getBusiness(businessData).enqueue(object: Callback<Model.list>{
            override fun onResponse(call: Call<Model.list>, response: Response<Model.list>) {
              val businessDetail = response.body()
              // Both a success code and a non-null body are required. Either one missing ends in
              // the same "Failed to fetch" message.
              if(response.isSuccessful && businessDetail != null){
                // The title and share come from the business reply, busstype is always "Advanced",
                // and every other value comes from the login profile. HomeActivity later reads id,
                // mid, title, gender, imageurl and imageurlstatus from these keys.
                val preferences = this@LoginActivity.getSharedPreferences("WELNENO_INFO",Context.MODE_PRIVATE)
                val editor = preferences.edit()
                editor.putString("id",result.id)
                editor.putString("mid",result.mid)
                editor.putString("fullname",result.fullname)
                editor.putString("gender",result.gender)
                editor.putString("religion",result.religion)
                editor.putString("caste",result.caste)
                editor.putString("buser_id",result.buser_id)
                editor.putString("buser_nick",result.buser_nick)
                editor.putString("domainid",result.domainid)
                editor.putString("domain",result.domain)
                editor.putString("title",businessDetail.title)
                editor.putString("busstype","Advanced")
                editor.putString("share",businessDetail.share)
                editor.putString("imageurl",result.imageurl)
                editor.putString("imageurlstatus",result.imageurlstatus)
                editor.putString("payment",result.payment)
                editor.putInt("ph_access",result.ph_access)
                editor.putInt("ph_access_other",result.ph_access_other)
                // apply writes to disk in the background, but it updates the in-memory preferences
                // at once, so HomeActivity can read the new values as soon as it starts.
                editor.apply()

                startActivity(intent)
                progressDialog.dismiss()
              }else{
                progressDialog.dismiss()
                Toast.makeText(this@LoginActivity, "Failed to fetch", Toast.LENGTH_LONG).show()
              }
            }

            override fun onFailure(call: Call<Model.list>, t: Throwable) {
              progressDialog.dismiss()
              Toast.makeText(this@LoginActivity, "Error Occured "+t.toString(), Toast.LENGTH_LONG).show()
            }
          })

        }else if(response.code()==401){
          // A 401 is treated as wrong credentials; any other unsuccessful code gets the generic
          // "Failed to fetch" message.
          progressDialog.dismiss()
          Toast.makeText(this@LoginActivity, "Username and Password Incorrect", Toast.LENGTH_LONG).show()
        }else{
          progressDialog.dismiss()
          Toast.makeText(this@LoginActivity, "Failed to fetch", Toast.LENGTH_LONG).show()
        }
      }

      // Called when the request fails to complete or its response cannot be converted; the toast
      // shows the throwable's text.
      override fun onFailure(call: Call<Model.profile>, t: Throwable) {
        progressDialog.dismiss()
        Toast.makeText(this@LoginActivity, "Error Occured "+t.toString(), Toast.LENGTH_LONG).show()
      }

    })


  }


}
