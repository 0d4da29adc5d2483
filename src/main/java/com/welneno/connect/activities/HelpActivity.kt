package com.welneno.connect.activities

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.os.StrictMode
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.welneno.connect.R
import com.welneno.connect.services.Model

class HelpActivity : AppCompatActivity() {
    private lateinit var buss : Model.list
    private lateinit var user : Model.buser
    val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)
        val toolbar = findViewById<Toolbar>(R.id.help_toolbar)
        this.setSupportActionBar(toolbar)
        this.supportActionBar!!.setTitle("")
        this.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        this.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // The requests below run synchronously on the main thread
        StrictMode.setThreadPolicy(policy)
        val sp1: SharedPreferences =
            this.getSharedPreferences("WELNENO_INFO", Context.MODE_PRIVATE)
        val busid = sp1.getString("domainid", "")
        val bdata = Model.business_data(busid!!)
        buss = Model.welnenoApiServices.getBusiness(bdata).execute().body()!!
        val data = Model.business_data(buss.user_id)
        user = Model.welnenoApiServices.getBusinessUser(data).execute().body()!!

        findViewById<TextView>(R.id.help_business_name).text = buss.title

        if (user.addr1 == null || user.addr1!!.isBlank()){
            findViewById<TextView>(R.id.help_business_addr).visibility = View.GONE
        }
        else{
            findViewById<TextView>(R.id.help_business_addr).text =
                "${user.addr1}, ${user.city}, ${user.state}"
        }
        findViewById<TextView>(R.id.help_business_contact).text =
            "Phone: ${user.country_code} ${user.contact_no}"
        findViewById<TextView>(R.id.help_business_email).text =
            "Email: ${user.email}"
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
