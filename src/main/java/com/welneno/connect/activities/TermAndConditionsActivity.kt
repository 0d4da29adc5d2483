/*
 * Shows the terms text under a toolbar that onCreate sets as the action bar, with a title and an
 * Up arrow; onSupportNavigateUp then sends the arrow to Back.
 */
package com.welneno.connect.activities

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.welneno.connect.R

/**
 * Static "Terms and Conditions" page opened from the toolbar menu, with an Up arrow back to Home.
 */
class TermAndConditionsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_term_and_conditions)
        val toolbar = findViewById<Toolbar>(R.id.terms_toolbar)
        this.setSupportActionBar(toolbar)
        // supportActionBar is only non-null because setSupportActionBar ran just above, so these
        // two lines must stay after it.
        this.supportActionBar!!.setTitle("Terms and Conditions")
        this.supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        findViewById<TextView>(R.id.terms_text).setText(R.string.terms_text)
    }

    override fun onSupportNavigateUp(): Boolean {
        // Finishes this screen the same way the Back key does; true tells the activity that Up was
        // handled.
        onBackPressed()
        return true
    }
}
