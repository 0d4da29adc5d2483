/*
 * Lets a user set a new password using a one-time code. onCreate reads the account id, code,
 * details, contact number and country code from the launching intent. It starts a 30-second
 * countdown that keeps the resend link disabled, then validates the form before resetPassword
 * posts it. resendOtp fetches a new code, stores the returned otp and details, and restarts the
 * same timer. Both requests run through Retrofit's enqueue, and their callbacks update this
 * activity's views and dialogs; onDestroy cancels the timer.
 */
package com.welneno.connect.activities

import android.app.ProgressDialog
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.welneno.connect.R
import com.welneno.connect.services.Model

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ForgotPasswordActivity : AppCompatActivity() {
    /**
     * Account identifier from the intent, sent as the first field of every reset request.
     */
    private lateinit var id: String
    /**
     * Code from the intent, or later from a resend response; it is sent in each resend request and
     * is 0 if the extra was absent.
     */
    private var otp: Int = 0
    /**
     * Phone number from the intent, 0 when the extra is missing; it is converted to a string for
     * the resend request.
     */
    private var contact_no = 0L
    private lateinit var country_code: String
    private lateinit var details: String
    /**
     * Shared by onCreate and resendOtp, so a resend restarts this same countdown rather than
     * creating a second one.
     */
    private lateinit var timer: CountDownTimer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)
        val toolbar = findViewById<Toolbar>(R.id.forgot_toolbar)
        this.setSupportActionBar(toolbar)
        this.supportActionBar!!.setTitle("")
        this.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // The string extras are required: each !! throws if the launching intent omitted it, while
        // the numeric extras fall back to 0.
        id = intent.getStringExtra("id")!!
        otp = intent.getIntExtra("otp", 0)
        details = intent.getStringExtra("details")!!
        contact_no = intent.getLongExtra("contact_no", 0L)
        country_code = intent.getStringExtra("country_code")!!
        // Thirty seconds with one tick per second; with 12400 ms left the label reads "Resend OTP
        // ( 12 )" because integer division drops the remainder.
        timer = object : CountDownTimer(30000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                findViewById<TextView>(R.id.linkResendOTP).setEnabled(false)
                findViewById<TextView>(R.id.linkResendOTP).text =
                    "Resend OTP ( " + millisUntilFinished / 1000 + " )"
            }

            // The link is re-enabled only here, so a tap cannot reach resendOtp while the
            // countdown runs.
            override fun onFinish() {
                findViewById<TextView>(R.id.linkResendOTP).setEnabled(true)
                findViewById<TextView>(R.id.linkResendOTP).text =
                    "Resend OTP"
            }
        }
        timer.start()
        findViewById<Button>(R.id.forgot_button).setOnClickListener(View.OnClickListener {
            val otpinput = findViewById<EditText>(R.id.forgot_otp).text.toString()
            val pwdinput =
                findViewById<EditText>(R.id.forgot_password).text.toString()
            val conpwdinput =
                findViewById<EditText>(R.id.forgot_re_password).text.toString()
            // Checks run in the order code, password, confirmation, and only the first empty field
            // gets focus and an error; the mismatch check runs only once all three are filled.
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.forgot_otp).text.toString())) {
                findViewById<EditText>(R.id.forgot_otp).requestFocus()
                findViewById<EditText>(R.id.forgot_otp).error = "Enter OTP"
            } else if (TextUtils.isEmpty(
                    findViewById<EditText>(R.id.forgot_password)
                        .text.toString()
                )
            ) {
                findViewById<EditText>(R.id.forgot_password).requestFocus()
                findViewById<EditText>(R.id.forgot_password).error =
                    "Enter Password"
            } else if (TextUtils.isEmpty(
                    findViewById<EditText>(R.id.forgot_re_password).text.toString()
                )
            ) {
                findViewById<EditText>(R.id.forgot_re_password).requestFocus()
                findViewById<EditText>(R.id.forgot_re_password).error =
                    "Enter Password"
            } else {
                // Exact string comparison, so differing case or trailing spaces count as a
                // mismatch.
                if (pwdinput != conpwdinput) {
                    findViewById<EditText>(R.id.forgot_re_password).requestFocus()
                    findViewById<EditText>(R.id.forgot_re_password).error =
                        "password Mismatched"
                } else {
                    resetPassword(pwdinput, otpinput)
                }
            }
        })
        findViewById<TextView>(R.id.linkResendOTP).setOnClickListener(View.OnClickListener { resendOtp() })
    }

    /**
     * Shows a spinner and posts id, new password and code, then takes one of three outcomes. A
     * "success" status closes the screen, and HTTP 400 marks the code field as invalid. Any other
     * response, including a 2xx whose status is not "success", shows a generic error dialog, while
     * a network failure shows a toast instead.
     */
    private fun resetPassword(pwdinput: String, otpinput: String) {
        val progressDialog = ProgressDialog(this, R.style.AppTheme_Dark_Dialog)
        progressDialog.isIndeterminate = true
        progressDialog.setMessage("Resetting New Password...")
        progressDialog.show()
        val data = Model.reset_pwd_data(id, pwdinput, "2020-02-02", otpinput)
        Model.welnenoApiServices.forgotpassword(data).enqueue(object : Callback<Model.resetPwdRes>{
            override fun onFailure(call: Call<Model.resetPwdRes>, t: Throwable) {
                progressDialog.dismiss()
                println("Error Occured $t")
                Toast.makeText(
                    this@ForgotPasswordActivity,
                    "Error Occured $t",
                    Toast.LENGTH_LONG
                ).show()
            }

            override fun onResponse(call: Call<Model.resetPwdRes>, response: Response<Model.resetPwdRes>) {
                if (response.isSuccessful) {
                    // A successful response with a null body throws here.
                    if (response.body()!!.status.equals("success")) {
                        progressDialog.dismiss()
                        Toast.makeText(
                            this@ForgotPasswordActivity,
                            "Reset Password Success",
                            Toast.LENGTH_LONG
                        ).show()
                        onBackPressed()
                        return
                    }
                } else if (response.code() == 400) {
                    progressDialog.dismiss()
                    findViewById<EditText>(R.id.forgot_otp).requestFocus()
                    findViewById<EditText>(R.id.forgot_otp).error = "Enter Valid Otp"
                    return
                }
                // Reached for non-400 error codes and for successful responses without a "success"
                // status.
                progressDialog.dismiss()
                val builder =
                    AlertDialog.Builder(this@ForgotPasswordActivity)
                builder.setTitle("Error")
                builder.setMessage("Failed to Reset Password")
                builder.setCancelable(true)
                val alertDialog = builder.create()
                alertDialog.show()
            }

        })

    }

    /**
     * On success it stores the new otp and details and restarts the countdown. On an error code or
     * failure it only shows a dialog or toast, leaving the link enabled.
     */
    private fun resendOtp() {
        val progressDialog = ProgressDialog(this, R.style.AppTheme_Dark_Dialog)
        progressDialog.isIndeterminate = true
        progressDialog.setMessage("Generating New OTP...")
        progressDialog.show()
        val otpdata = Model.otp_resend_data(contact_no.toString(), country_code, otp.toString())
        Model.welnenoApiServices.resendotp(otpdata).enqueue(object :Callback<Model.otpres>{
            override fun onFailure(call: Call<Model.otpres>, t: Throwable) {
                progressDialog.dismiss()
                Toast.makeText(
                    this@ForgotPasswordActivity,
                    "Error Occured $t",
                    Toast.LENGTH_LONG
                ).show()
            }

            override fun onResponse(call: Call<Model.otpres>, response: Response<Model.otpres>) {
                if (response.isSuccessful) {
                    val data: Model.otpres = response.body()!!
                    otp = data.otp
                    details = data.details
                    progressDialog.dismiss()
                    // Restarting makes onTick disable the resend link again for 30 seconds.
                    timer.start()
                } else {
                    progressDialog.dismiss()
                    val builder = AlertDialog.Builder(this@ForgotPasswordActivity)
                    builder.setTitle("Error")
                    builder.setMessage("Failed to Generate New OTP")
                    builder.setCancelable(true)
                    val alertDialog = builder.create()
                    alertDialog.show()
                }
            }
        })
    }

    /**
     * Cancels before super so no pending tick writes to the views of a destroyed activity.
     */
    override fun onDestroy() {
        timer.cancel()
        super.onDestroy()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
