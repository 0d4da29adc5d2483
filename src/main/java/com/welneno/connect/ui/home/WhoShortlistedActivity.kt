/*
 * Shows a paged, vertical list of profile cards from the who-shortlisted API call for the user id
 * kept in shared preferences. onCreate sets up the toolbar and list, then getprofilelist fetches
 * page 0. Only a non-empty first page installs the adapter and scroll listener through
 * setUpAdapter; otherwise a no-data text appears. At the bottom of the list, the listener calls
 * pagination, which appends the next page to the same adapter, and the shared loading flag and
 * page field keep these page requests to one at a time.
 */
package com.welneno.connect.ui.home

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welneno.connect.R
import com.welneno.connect.adapters.ProfileCardAdapter
import com.welneno.connect.services.Model
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WhoShortlistedActivity : AppCompatActivity() {
    private lateinit var progress_bar: ProgressBar
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * Gate for the scroll listener: while true it may start a page request. It is cleared when a
     * request starts and set back to true once that request succeeds or fails.
     */
    private var loading = true
    /**
     * Zero-based index of the last page asked for. It rises by one before each pagination call and
     * drops back by one when that call fails.
     */
    private var page: Int = 0
    private var visibleItemCount: Int = 0
    private var totalItemCount: Int = 0
    private var pastVisiblesItems: Int = 0

    /**
     * Only id goes into the list requests. Each value is read once in onCreate and is an empty
     * string when its key is missing.
     */
    private var id = ""; private var gender = ""; private var domainid=""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_who_shortlisted)
        val toolbar: Toolbar = findViewById(R.id.whoshortlisted_toolbar)
        setSupportActionBar(toolbar)

        val ab: ActionBar = supportActionBar!!
        ab.setTitle("")
        ab.setDisplayHomeAsUpEnabled(true)

        layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        //views
        progress_bar=findViewById(R.id.progressBar_whoshortlisted)

        val recycler = findViewById<RecyclerView>(R.id.whoshortlisted_recyclerview)
        recycler.layoutManager = layoutManager

        val preference = getSharedPreferences("WELNENO_INFO", Context.MODE_PRIVATE)
        id = preference.getString("id", "")!!
        gender = preference.getString("gender", "")!!
        domainid = preference.getString("domainid", "")!!

        getprofilelist(recycler,page)

    }

    /**
     * Loads the first page. The page argument shadows the field and is only passed into the
     * request body.
     */
    private fun getprofilelist(recycler: RecyclerView, page: Int) {
        progress_bar.visibility= View.VISIBLE
        val profileListData = Model.profile_list_data(id, page)
        val call = Model.welnenoApiServices.getWhoShortlisted(profileListData)
        call.enqueue(object : Callback<Model.profile_list?> {
            override fun onResponse(call: Call<Model.profile_list?>, response: Response<Model.profile_list?>) {
                if (response.isSuccessful) {
                    progress_bar.visibility= View.GONE

                    val profileLists = response.body()!!
                    // A zero total or an empty list shows the no-data text and never installs an
                    // adapter or scroll listener, so no further pages are requested.
                    if (profileLists.count > 0 && profileLists.profileslist.size > 0) {
                        loading = true

                        setUpAdapter(profileLists, recycler)

                    } else {
                        val noDataWhoShortlisted = findViewById<TextView>(R.id.noDataWhoShortlisted)
                        noDataWhoShortlisted.visibility = View.VISIBLE

                    }
                } else {
                    progress_bar.visibility= View.GONE
                    Toast.makeText(this@WhoShortlistedActivity, "Failed to fetch", Toast.LENGTH_LONG)
                        .show()
                }
            }

            override fun onFailure(call: Call<Model.profile_list?>, t: Throwable) {
                progress_bar.visibility= View.GONE

                Toast.makeText(this@WhoShortlistedActivity, "Error Occured $t", Toast.LENGTH_LONG).show()
            }
        })

    }

    /**
     * The count from this first response stays the total that every later scroll check compares
     * against.
     */
    private fun setUpAdapter(profilelists: Model.profile_list, recycler: RecyclerView) {
        val adapter = ProfileCardAdapter(this@WhoShortlistedActivity, profilelists.profileslist)
        recycler.adapter = adapter
        recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                visibleItemCount = layoutManager.childCount
                totalItemCount = layoutManager.itemCount
                pastVisiblesItems = layoutManager.findFirstVisibleItemPosition()
                if (loading) {
                    // True once the last row is on screen. For example, with 20 rows held, 6
                    // attached and the first visible at 14, 6 + 14 = 20 >= 20.
                    if (visibleItemCount + pastVisiblesItems >= totalItemCount) {
                        // With a total of 45 and 20 rows held, page 1 is requested. Once the held
                        // rows reach 45, no more requests go out.
                        if (profilelists.count > totalItemCount) {
                            // Cleared before the request so more scroll events cannot ask for the
                            // same page again; the pagination response sets it back to true.
                            loading = false
                            page += 1

                            pagination(adapter, page)

                        }
                    }
                }
            }
        })
    }

    /**
     * The page parameter shadows the field, so the error paths qualify the field with the activity
     * to roll it back.
     */
    private fun pagination(adapter: ProfileCardAdapter, page: Int) {
        progress_bar.visibility=View.VISIBLE
        val profileListData = Model.profile_list_data(id, page)
        val call = Model.welnenoApiServices.getWhoShortlisted(profileListData)
        call.enqueue(object : Callback<Model.profile_list?> {
            override fun onResponse(call: Call<Model.profile_list?>, response: Response<Model.profile_list?>) {
                if (response.isSuccessful) {
                    progress_bar.visibility=View.GONE

                    val profilelists = response.body()!!
                    // Rows go into the adapter built in setUpAdapter, so the item count the
                    // listener compares with the total grows with each page.
                    adapter.addAll(profilelists.profileslist)
                    loading = true

                } else {
                    progress_bar.visibility=View.GONE
                    // The next scroll to the end asks for the same page again.
                    this@WhoShortlistedActivity.page -= 1
                    loading = true

                    Toast.makeText(this@WhoShortlistedActivity, "Failed to fetch", Toast.LENGTH_LONG)
                        .show()
                }
            }

            override fun onFailure(call: Call<Model.profile_list?>, t: Throwable) {
                progress_bar.visibility=View.GONE
                this@WhoShortlistedActivity.page -= 1
                loading = true

                Toast.makeText(this@WhoShortlistedActivity, "Error Occured $t", Toast.LENGTH_LONG).show()
            }
        })
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
