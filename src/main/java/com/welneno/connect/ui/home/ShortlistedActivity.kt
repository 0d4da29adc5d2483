/*
 * Lists the shortlisted profiles for the id kept in shared preferences and loads more pages as the
 * user scrolls. onCreate sets up the toolbar and list, then asks getprofilelist for page 0. A
 * non-empty reply goes to setUpAdapter, which builds the adapter and attaches a scroll listener.
 * That listener bumps page and calls pagination, which appends the next reply to the same adapter.
 * The shared loading flag keeps at most one next-page request in flight, and the page counter lets
 * a failed page be asked for again.
 */
package com.welneno.connect.ui.home

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.welneno.connect.R
import com.welneno.connect.adapters.ProfileCardAdapter
import com.welneno.connect.services.Model
import retrofit2.Call
import retrofit2.Response

class ShortlistedActivity : AppCompatActivity() {
    private var totalItemCount: Int = 0
    private var visibleItemCount: Int = 0
    private var pastVisiblesItems: Int = 0
    /**
     * Pagination gate: true while no next-page request is pending, false from the moment one is
     * sent until its reply arrives.
     */
    private var loading = true
    private lateinit var layoutManager: androidx.recyclerview.widget.LinearLayoutManager
    /**
     * Zero-based page index, incremented by the scroll listener and stepped back when that page
     * fails; the first request uses 0.
     */
    private var page: Int = 0
    private lateinit var progress_bar: ProgressBar
    private var id = ""
    private var gender = ""
    private var domainid = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shortlisted)
        val toolbar: Toolbar = findViewById(R.id.shortlisted_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.title = ""
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this)
        layoutManager.orientation = androidx.recyclerview.widget.RecyclerView.VERTICAL
        progress_bar = findViewById(R.id.progressBar_shortlisted)
        val profile_recyclerview: androidx.recyclerview.widget.RecyclerView = findViewById(R.id.shortlisted_recyclerview)
        profile_recyclerview.layoutManager = layoutManager
        // The stored id goes into every page request; a missing key yields an empty string, not
        // null.
        val prefs = getSharedPreferences("WELNENO_INFO", Context.MODE_PRIVATE)
        id = prefs.getString("id", "")!!
        gender = prefs.getString("gender", "")!!
        domainid = prefs.getString("domainid", "")!!
        // The page field is still 0 here, so the first request asks for page 0.
        getprofilelist(profile_recyclerview, page)
    }

    /**
     * On success with a positive count and at least one profile, the reply goes to setUpAdapter;
     * otherwise the empty-state text is shown. HTTP errors and transport failures only hide the
     * progress bar and show a toast, so no adapter or scroll listener is set up.
     */
    private fun getprofilelist(recycler: RecyclerView, page: Int) {
        progress_bar.visibility = View.VISIBLE
        val profileListData = Model.profile_list_data(id, page)
        Model.welnenoApiServices.getShortlisted(profileListData).enqueue(object : retrofit2.Callback<Model.profile_list> {
            override fun onResponse(call: Call<Model.profile_list>, response: Response<Model.profile_list>) {
                if (response.isSuccessful) {
                    progress_bar.visibility = View.GONE
                    val profilelists: Model.profile_list? = response.body()
                    if (profilelists!!.count > 0 && profilelists.profileslist.size > 0) {
                        // Re-arms the gate before the scroll listener exists, so the first scroll
                        // to the end can trigger page 1.
                        loading = true
                        setUpAdapter(profilelists, recycler)
                    } else {
                        val noDataTV: TextView = findViewById(R.id.noDataShortlisted)
                        noDataTV.visibility = View.VISIBLE
                    }
                } else {
                    progress_bar.visibility = View.GONE
                    Toast.makeText(this@ShortlistedActivity, "Failed to fetch", Toast.LENGTH_LONG).show()
                }
            }

            override fun onFailure(call: Call<Model.profile_list>, t: Throwable) {
                progress_bar.visibility = View.GONE
                Toast.makeText(this@ShortlistedActivity, "Error Occured " + t.toString(), Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Reached only from a successful first load. The first page's list backs the adapter, and its
     * count, read on every scroll, is the total that decides whether more pages exist.
     */
    private fun setUpAdapter(profilelists: Model.profile_list, recycler: RecyclerView) {
        val adapter = ProfileCardAdapter(this, profilelists.profileslist)
        recycler.adapter = adapter
        recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                visibleItemCount = layoutManager.childCount
                totalItemCount = layoutManager.itemCount
                pastVisiblesItems = layoutManager.findFirstVisibleItemPosition()
                // Fetch the next page once the end of the list is reached and more profiles remain
                if (loading) {
                    // Example: with 10 rows loaded, first visible position 5 and 5 rows on screen,
                    // 5 + 5 >= 10 means the end is reached. A count of 25 exceeds 10, so loading
                    // turns false and page goes from 0 to 1 before the request.
                    if (visibleItemCount + pastVisiblesItems >= totalItemCount) {
                        if (profilelists.count > totalItemCount) {
                            loading = false
                            pagination(adapter, ++page)
                        }
                    }
                }
            }
        })
    }

    private fun pagination(adapter: ProfileCardAdapter, page: Int) {
        progress_bar.visibility = View.VISIBLE
        val profileListData = Model.profile_list_data(id, page)
        Model.welnenoApiServices.getShortlisted(profileListData).enqueue(object : retrofit2.Callback<Model.profile_list> {
            override fun onResponse(call: Call<Model.profile_list>, response: Response<Model.profile_list>) {
                if (response.isSuccessful) {
                    progress_bar.visibility = View.GONE
                    val profilelists: Model.profile_list? = response.body()
                    adapter.addAll(profilelists!!.profileslist)
                    loading = true
                } else {
                    progress_bar.visibility = View.GONE
                    // The next scroll to the end asks for the same page again.
                    this@ShortlistedActivity.page--
                    loading = true
                    Toast.makeText(this@ShortlistedActivity, "Failed to fetch", Toast.LENGTH_LONG).show()
                }
            }

            // A transport failure rolls back page and reopens the gate just as an HTTP error does.
            override fun onFailure(call: Call<Model.profile_list>, t: Throwable) {
                progress_bar.visibility = View.GONE
                this@ShortlistedActivity.page--
                loading = true
                Toast.makeText(this@ShortlistedActivity, "Error Occured " + t.toString(), Toast.LENGTH_LONG).show()
            }
        })
    }
    /**
     * Routes the toolbar Up arrow through back handling and returns true to mark it handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
