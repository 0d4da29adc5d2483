/*
 * Lists, page by page, the profiles returned by the who-viewed API call for the user id saved in
 * shared preferences. onCreate prepares the toolbar and RecyclerView and asks getprofilelist for
 * page 0. A first page with results gets an adapter and a scroll listener from setUpAdapter, while
 * an empty one reveals a no-data label. The listener's end-of-list check calls pagination, which
 * adds each further page to that adapter, and the loading flag and page counter shared between
 * them stop a second page request from starting before the first returns.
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

class WhoViewedActivity : AppCompatActivity() {

    private lateinit var progress_bar: ProgressBar

    private lateinit var layoutManager: LinearLayoutManager
    /**
     * Read by the scroll listener before it asks for more. It goes false when a page request is
     * sent and true again on that request's success, error status or failure.
     */
    private var loading = true
    /**
     * Index of the most recently requested page, starting at 0. It is incremented ahead of
     * pagination and decremented when pagination does not succeed.
     */
    private var page: Int = 0
    private var visibleItemCount: Int = 0
    private var totalItemCount: Int = 0
    private var pastVisiblesItems: Int = 0

    /**
     * Each value falls back to an empty string if its preference key is missing. Only id is placed
     * in the request body.
     */
    private var id = ""; private var gender = ""; private var domainid=""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_who_viewed)
        val toolbar: Toolbar = findViewById(R.id.whoviewed_toolbar)
        setSupportActionBar(toolbar)

        val ab: ActionBar = supportActionBar!!
        ab.setTitle("")
        ab.setDisplayHomeAsUpEnabled(true)

        // Kept in a field because the scroll listener reads its counts and first visible position.
        layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        //views
        progress_bar=findViewById(R.id.progressBar_whoviewd)

        val recycler = findViewById<RecyclerView>(R.id.whoviewed_recyclerview)
        recycler.layoutManager = layoutManager

        val preference = getSharedPreferences("WELNENO_INFO", Context.MODE_PRIVATE)
        id = preference.getString("id", "")!!
        gender = preference.getString("gender", "")!!
        domainid = preference.getString("domainid", "")!!

        getprofilelist(recycler,page)

    }

    /**
     * Requests the first page. The parameter hides the page field and only feeds the request body.
     */
    private fun getprofilelist(recycler: RecyclerView, page: Int) {
        progress_bar.visibility=View.VISIBLE
        val profileListData = Model.profile_list_data(id, page)
        val call = Model.welnenoApiServices.getWhoViewed(profileListData)
        call.enqueue(object : Callback<Model.profile_list?> {
            override fun onResponse(call: Call<Model.profile_list?>, response: Response<Model.profile_list?>) {
                if (response.isSuccessful) {
                    progress_bar.visibility=View.GONE

                    val profileLists = response.body()!!
                    // If either the total count or the returned list is empty, the no-data label
                    // is shown and paging is never set up.
                    if (profileLists.count > 0 && profileLists.profileslist.size > 0) {
                        loading = true

                        setUpAdapter(profileLists, recycler)

                    } else {

                        val noDataWhoViewed = findViewById<TextView>(R.id.noDataWhoViewed)
                        noDataWhoViewed.visibility = View.VISIBLE

                    }
                } else {
                    progress_bar.visibility=View.GONE

                    Toast.makeText(this@WhoViewedActivity, "Failed to fetch", Toast.LENGTH_LONG)
                        .show()
                }
            }

            override fun onFailure(call: Call<Model.profile_list?>, t: Throwable) {
                progress_bar.visibility=View.GONE

                Toast.makeText(this@WhoViewedActivity, "Error Occured $t", Toast.LENGTH_LONG).show()
            }
        })

    }

    /**
     * The profilelists captured here supplies the total count for every later scroll check.
     */
    private fun setUpAdapter(profilelists: Model.profile_list, recycler: RecyclerView) {
        val adapter = ProfileCardAdapter(this@WhoViewedActivity, profilelists.profileslist)
        recycler.adapter = adapter
        recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                visibleItemCount = layoutManager.childCount
                totalItemCount = layoutManager.itemCount
                pastVisiblesItems = layoutManager.findFirstVisibleItemPosition()
                if (loading) {
                    // Holds when the final row is visible. For example, 5 attached rows with the
                    // first visible at 15 give 5 + 15 = 20, which meets 20 rows held.
                    if (visibleItemCount + pastVisiblesItems >= totalItemCount) {
                        // For a total of 32 with 20 rows held, page 1 is fetched; at 32 rows held
                        // the check fails and paging stops.
                        if (profilelists.count > totalItemCount) {
                            // Set to false before the call so repeated onScrolled events do not
                            // send duplicate page requests; the response turns it back on.
                            loading = false
                            page += 1

                            pagination(adapter, page)

                        }
                    }
                }
            }
        })
    }

    private fun pagination(adapter: ProfileCardAdapter, page: Int) {
        progress_bar.visibility=View.VISIBLE
        val profileListData = Model.profile_list_data(id, page)
        val call = Model.welnenoApiServices.getWhoViewed(profileListData)
        call.enqueue(object : Callback<Model.profile_list?> {
            override fun onResponse(call: Call<Model.profile_list?>, response: Response<Model.profile_list?>) {
                if (response.isSuccessful) {
                    progress_bar.visibility=View.GONE

                    val profilelists = response.body()!!
                    // Appending to the existing adapter raises the item count that the scroll
                    // listener compares with the total.
                    adapter.addAll(profilelists.profileslist)
                    loading = true

                } else {
                    progress_bar.visibility=View.GONE
                    // The next scroll to the end asks for the same page again.
                    this@WhoViewedActivity.page -= 1
                    loading = true

                    Toast.makeText(this@WhoViewedActivity, "Failed to fetch", Toast.LENGTH_LONG)
                        .show()
                }
            }

            override fun onFailure(call: Call<Model.profile_list?>, t: Throwable) {
                progress_bar.visibility=View.GONE
                this@WhoViewedActivity.page -= 1
                loading = true

                Toast.makeText(this@WhoViewedActivity, "Error Occured $t", Toast.LENGTH_LONG).show()
            }
        })
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
