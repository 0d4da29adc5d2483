/*
 * Acts as a launch screen that routes the user after a two-second pause, but only when a network
 * is up; otherwise it shows a toast and stays put. The delayed callback reads the cached login
 * from the "WELNENO_INFO" preferences. An empty "id" goes to Login. Any other value makes two
 * blocking server calls to refresh the cached profile, then opens Home. These run on the main
 * thread, which works only because onCreate relaxes the thread policy first.
 */
package com.welneno.connect.activities

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.StrictMode
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.welneno.connect.R
import com.welneno.connect.services.Model
import java.io.IOException

class MainActivity : AppCompatActivity() {

    /**
     * Delay in milliseconds before routing: 2000 means two seconds.
     */
    private val time = 2000L
    /**
     * permitAll turns off StrictMode checks for this thread, so the synchronous execute() calls in
     * the delayed callback can do network work on the main thread.
     */
    private val policy = StrictMode.ThreadPolicy.Builder()
        .permitAll().build()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Has to be set before the Handler callback runs, because that callback runs on this same
        // main thread.
        StrictMode.setThreadPolicy(policy)
        val sp: SharedPreferences = getSharedPreferences("WELNENO_INFO", Context.MODE_PRIVATE)
        // With "" as the default, an absent key gives an empty string rather than null, and the
        // branch below treats that as logged out.
        val id = sp.getString("id","")!!
        val domainid = sp.getString("domainid", "")!!
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo

        // With no active network nothing is scheduled, so the user stays on this screen after the
        // toast.
        if (networkInfo != null && networkInfo.isConnectedOrConnecting) {
            // The callback runs on the main thread once time ms have passed.
            Handler().postDelayed({

                if (id!="")
                {
                    val i = Intent(this@MainActivity, HomeActivity::class.java)
                    // CLEAR_TASK together with NEW_TASK empties the back stack, so Back from the
                    // next screen does not return here.
                    i.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    // Built from the cached id and domainid; domainid may still be "" if it was
                    // never stored.
                    val userData=Model.getUser_data(id,domainid)
                    // body() is null on a non-2xx response, and a failed request counts as null:
                    // Home then starts with the cached profile.
                    val u=try { Model.welnenoApiServices.getUser(userData).execute().body() } catch (e: IOException) { null }
                    val businessData=Model.business_data(domainid)
                    val b=try { Model.welnenoApiServices.getBusiness(businessData).execute().body() } catch (e: IOException) { null }
                    // When both answer, fresh server values overwrite the cached profile before Home
                    // starts. apply() writes to disk asynchronously, and "busstype" is always stored
                    // as "Advanced".
                    if (u != null && b != null) with (sp.edit()) {
                        putString("id",u.id)
                        putString("mid",u.mid)
                        putString("fullname",u.fullname)
                        putString("gender",u.gender)
                        putString("religion",u.religion)
                        putString("caste",u.caste)
                        putString("buser_id",u.buser_id)
                        putString("buser_nick",u.buser_nick)
                        putString("domainid",u.domainid)
                        putString("domain",u.domain)
                        putString("title",b.title)
                        putString("busstype","Advanced")
                        putString("share",b.share)
                        putString("imageurl",u.imageurl)
                        putString("imageurlstatus",u.imageurlstatus)
                        putString("payment",u.payment)
                        putInt("ph_access", u.ph_access)
                        putInt("ph_access_other", u.ph_access_other)
                        apply()
                    }
                    // Home opens whether or not the refresh succeeded.
                    startActivity(i)
                    finish()
                }
                else
                {
                    // An empty id means no cached login, so the user goes to Login.
                    val i = Intent(this@MainActivity, LoginActivity::class.java)
                    i.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(i)
                    finish()
                }
            }, time)
        } else {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_LONG).show()
        }
    }

}
