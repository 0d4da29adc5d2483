/*
 * Shows contact details for a business. The domain id read from the WELNENO_INFO preferences is
 * used to fetch the business record, and that record's user_id is then used to fetch the user
 * record that fills the name, address, phone and email views. The second request starts only
 * inside the first one's success callback, so the views are filled only after both calls succeed.
 * An error code, an empty body or a failure at either step ends the chain with a toast.
 */
package com.welneno.connect.activities

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.os.StrictMode
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.welneno.connect.R
import com.welneno.connect.services.Model
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HelpActivity : AppCompatActivity() {
    /**
     * Set from the first response and read by the nested callback for the title; reading it before
     * that response arrives would throw.
     */
    private lateinit var buss : Model.list
    private lateinit var user : Model.buser
    /**
     * Thread policy that permits all operations, installed on the main thread in onCreate.
     */
    val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)
        val toolbar = findViewById<Toolbar>(R.id.help_toolbar)
        this.setSupportActionBar(toolbar)
        this.supportActionBar!!.setTitle("")
        this.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        StrictMode.setThreadPolicy(policy)
        val sp: SharedPreferences =
            this.getSharedPreferences("WELNENO_INFO", Context.MODE_PRIVATE)
        // A missing key yields an empty string, which is still sent as the business id.
        val busid = sp.getString("domainid", "")
        val bdata = Model.business_data(busid!!)
        Model.welnenoApiServices.getBusiness(bdata).enqueue(object : Callback<Model.list> {
            override fun onResponse(call: Call<Model.list>, response: Response<Model.list>) {
                // Requires both a 2xx code and a non-null body before starting the nested lookup.
                if (response.isSuccessful && response.body() != null) {
                    buss = response.body()!!
                    val data = Model.business_data(buss.user_id)
                    Model.welnenoApiServices.getBusinessUser(data).enqueue(object : Callback<Model.buser> {
                        override fun onResponse(call: Call<Model.buser>, response: Response<Model.buser>) {
                            if (response.isSuccessful && response.body() != null) {
                                user = response.body()!!

                                findViewById<TextView>(R.id.help_business_name).text = buss.title

                                // The address view is hidden when addr1 is null or only
                                // whitespace; otherwise it shows addr1, city and state joined by
                                // commas, such as "A, B, C".
                                if (user.addr1 == null || user.addr1!!.isBlank()){
                                    findViewById<TextView>(R.id.help_business_addr).visibility = View.GONE
                                }
                                else{
                                    findViewById<TextView>(R.id.help_business_addr).text =
                                        "${user.addr1}, ${user.city}, ${user.state}"
                                }
                                // Phone and email are always set; a null field prints as "null" in
                                // a Kotlin string template.
                                findViewById<TextView>(R.id.help_business_contact).text =
                                    "Phone: ${user.country_code} ${user.contact_no}"
                                findViewById<TextView>(R.id.help_business_email).text =
                                    "Email: ${user.email}"
                            } else {
                                Toast.makeText(this@HelpActivity, "Failed to fetch", Toast.LENGTH_LONG).show()
                            }
                        }

                        override fun onFailure(call: Call<Model.buser>, t: Throwable) {
                            Toast.makeText(this@HelpActivity, "Error Occured $t", Toast.LENGTH_LONG).show()
                        }
                    })
                } else {
                    Toast.makeText(this@HelpActivity, "Failed to fetch", Toast.LENGTH_LONG).show()
                }
            }

            override fun onFailure(call: Call<Model.list>, t: Throwable) {
                Toast.makeText(this@HelpActivity, "Error Occured $t", Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * The toolbar Up arrow behaves like Back.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
