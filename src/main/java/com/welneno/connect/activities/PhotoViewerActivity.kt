/*
 * Shows a member's photos in a ViewPager that advances by itself. The main image URL comes from
 * the intent, and the rest come from a profile fetched with the "mid" extra. The list starts with
 * that URL, followed by each of the ten album URLs that is non-blank and marked "accepted", in
 * album order. The pager, the dots indicator and the timer are set up only after a successful
 * reply. The timer runs on its own thread and posts page changes to the main thread. onDestroy
 * cancels it.
 */
package com.welneno.connect.activities

import android.os.Bundle
import android.os.Handler
import android.os.StrictMode
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.welneno.connect.R
import com.welneno.connect.adapters.PhotoAdapter
import com.welneno.connect.services.Model
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Timer
import java.util.TimerTask

class PhotoViewerActivity : AppCompatActivity() {

    /**
     * Index of the next page the slideshow moves to; it wraps to 0 when it reaches models.size.
     */
    private var current_position: Int = 0
    /**
     * Set only by createSlideShow after a successful reply, which is why onDestroy checks
     * isInitialized.
     */
    private lateinit var timer: Timer
    private lateinit var dotsIndicator: WormDotsIndicator
    private lateinit var models: ArrayList<String>
    private lateinit var viewPager: ViewPager
    private lateinit var adapter: PhotoAdapter
    val policy = StrictMode.ThreadPolicy.Builder()
        .permitAll().build()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_viewer)
        val toolbar: Toolbar = findViewById(R.id.photo_toolbar)
        setSupportActionBar(toolbar)
        val actionBar=supportActionBar!!
        actionBar.setTitle("")
        actionBar.setDisplayHomeAsUpEnabled(true)

        StrictMode.setThreadPolicy(policy)

        // Both extras are required; if either is missing, !! throws before any request is sent.
        val mid=intent.getStringExtra("mid")!!
        val url=intent.getStringExtra("img_url")!!

        val idSearchData= Model.id_search_data(mid)
        // enqueue sends the request off the main thread, and Retrofit on Android delivers these
        // callbacks on the main thread, so touching views here works.
        Model.welnenoApiServices.getProfile(idSearchData).enqueue(object : Callback<Model.profile> {
            override fun onResponse(call: Call<Model.profile>, response: Response<Model.profile>) {
                // A reply that comes after the screen is gone starts no slideshow, as onDestroy has run.
                if (isDestroyed) return
                val prnew = response.body()
                // Needs both a 2xx status and a parsed body; anything else shows the toast and no
                // pager is set up.
                if (response.isSuccessful && prnew != null) {
                    models= ArrayList()
                    models.add(url)
                    // Each album adds its URL only when the URL is non-blank and its status is
                    // exactly "accepted". For example, if album1 is accepted, album2 is "pending"
                    // and album3 is accepted, models becomes [url, album1, album3] with size 3.
                    if(prnew.album1!="")
                        if(!prnew.album1.isNullOrBlank() && prnew.album1status=="accepted")
                            models.add(prnew.album1)
                    if(prnew.album2!="")
                        if(!prnew.album2.isNullOrBlank() && prnew.album2status=="accepted")
                            models.add(prnew.album2)
                    if(prnew.album3!="")
                        if(!prnew.album3.isNullOrBlank() && prnew.album3status=="accepted")
                            models.add(prnew.album3)
                    if(prnew.album4!="")
                        if(!prnew.album4.isNullOrBlank() && prnew.album4status=="accepted")
                            models.add(prnew.album4)
                    if(prnew.album5!="")
                        if(!prnew.album5.isNullOrBlank() && prnew.album5status=="accepted")
                            models.add(prnew.album5)
                    if(prnew.album6!="")
                        if(!prnew.album6.isNullOrBlank() && prnew.album6status=="accepted")
                            models.add(prnew.album6)
                    if(prnew.album7!="")
                        if(!prnew.album7.isNullOrBlank() && prnew.album7status=="accepted")
                            models.add(prnew.album7)
                    if(prnew.album8!="")
                        if(!prnew.album8.isNullOrBlank() && prnew.album8status=="accepted")
                            models.add(prnew.album8)
                    if(prnew.album9!="")
                        if(!prnew.album9.isNullOrBlank() && prnew.album9status=="accepted")
                            models.add(prnew.album9)
                    if(prnew.album10!="")
                        if(!prnew.album10.isNullOrBlank() && prnew.album10status=="accepted")
                            models.add(prnew.album10)

                    adapter = PhotoAdapter(models,this@PhotoViewerActivity)
                    viewPager=findViewById(R.id.viewPagerPhoto)
                    viewPager.adapter=adapter
                    // The 100 px side padding leaves room at each edge, so parts of the
                    // neighbouring pages can show.
                    viewPager.setPadding(100,0,100,0)
                    createSlideShow()
                    dotsIndicator=findViewById(R.id.worm_dots_indicator_photo)
                    dotsIndicator.setViewPager(viewPager)
                } else {
                    Toast.makeText(this@PhotoViewerActivity, "Failed to fetch", Toast.LENGTH_LONG).show()
                }
            }

            override fun onFailure(call: Call<Model.profile>, t: Throwable) {
                // The error text includes the throwable, and no slideshow starts.
                Toast.makeText(this@PhotoViewerActivity, "Error Occured $t", Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * After 250 ms and then every 2500 ms, the timer thread posts update to a Handler on the main
     * thread, because ViewPager may be changed only there. With three images the pages go 0, 1, 2,
     * then 0 again. The first tick selects page 0, which is already showing.
     */
    private fun createSlideShow() {
        val handler = Handler()
        val update = Runnable {
            // The wrap check comes before the increment below, so the index never reaches
            // models.size when it is passed to setCurrentItem.
            if (current_position == models.size) {

                current_position = 0
            }
            // Post-increment passes the current index and then moves it on to the next page.
            viewPager.setCurrentItem(current_position++, true)
        }
        timer = Timer() // This will create a new Thread
        timer.schedule(object : TimerTask() {
            override fun run() {
                handler.post(update)
            }
        }, 250, 2500) // initial delay and period between pages, in ms
    }

    override fun onDestroy() {
        super.onDestroy()
        // The timer exists only if a successful reply arrived before the screen closed.
        if (::timer.isInitialized) timer.cancel()
    }

    /**
     * Makes the toolbar's Up arrow act like the Back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
