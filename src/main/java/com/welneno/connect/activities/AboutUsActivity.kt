/*
 * Shows a fixed text page. onCreate installs the layout's toolbar as the action bar, gives it a
 * title and turns on the Up arrow, and onSupportNavigateUp makes that arrow act like Back.
 */
package com.welneno.connect.activities

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.welneno.connect.R

/**
 * Static "About Us" page opened from the toolbar menu, with an Up arrow back to Home.
 */
class AboutUsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)
        val toolbar = findViewById<Toolbar>(R.id.about_us_toolbar)
        this.setSupportActionBar(toolbar)
        // setSupportActionBar just above is what makes supportActionBar non-null here, so these
        // calls must stay after it.
        this.supportActionBar!!.setTitle("About Us")
        this.supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        findViewById<TextView>(R.id.about_us_text).setText(R.string.about_us_text)
    }

    override fun onSupportNavigateUp(): Boolean {
        // Acts as Back, finishing this screen to show the one beneath it; returning true marks Up
        // as handled.
        onBackPressed()
        return true
    }
}
