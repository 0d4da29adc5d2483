/*
 * Shows keyword search results as a paged list of profile cards. onCreate builds one
 * keyword_search_data request for page 0 from the keyword extra and the stored domainid, share and
 * gender, and getprofilelist sends it. A successful first reply with a positive count installs a
 * ProfileCardAdapter and a scroll listener. The listener calls pagination when the list reaches
 * its end and more results exist, and pagination hands each further page to that adapter. The
 * loading flag and the page field are shared by the listener and the callbacks, so only one page
 * request is in flight at a time.
 */
package com.welneno.connect.ui.search

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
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

class KeywordSearchActivity : AppCompatActivity() {
    private var visibleItemCount = 0
    private var totalItemCount = 0
    private var pastVisiblesItems = 0
    /**
     * Zero-based page index sent as pagenumber; the first request uses 0, and each paging request
     * increments it first, so the second request asks for page 1.
     */
    private var page = 0
    /**
     * Gate for paging: while true, another page may be requested. It is cleared when a page
     * request starts and set again when its reply arrives.
     */
    private var loading = true
    private var id = ""
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var progress_bar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_keyword_search)

        // setting toolbar
        val toolbar = findViewById<Toolbar>(R.id.ksearch_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.title = ""
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // getting intent extras
        val keyword = intent.getStringExtra("keyword") ?: ""

        // setting up layout manager
        layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL

        progress_bar = findViewById(R.id.progressBar_ksearch)

        val recycler = findViewById<RecyclerView>(R.id.ksearch_recyclerview)

        // Setting Layout Manager
        recycler.layoutManager = layoutManager
        val sharedpref = getSharedPreferences("WELNENO_INFO", Context.MODE_PRIVATE)
        id = sharedpref.getString("id", "")!!
        val share = sharedpref.getString("share", "")
        val domainid = sharedpref.getString("domainid", "")
        val gender = sharedpref.getString("gender", "")

        // This single request object is reused by pagination, which only changes its pagenumber,
        // so later pages keep the same filters as the first.
        val keywordData = Model.keyword_search_data(domainid!!, share!!, keyword, gender!!, page)
        // calling getprofile list function
        getprofilelist(recycler, keywordData, page)
    }

    // getting profile list
    private fun getprofilelist(
            recycler: RecyclerView,
            keywordData: Model.keyword_search_data,
            page: Int
    ) {
        // visible progress bar
        progress_bar.visibility = View.VISIBLE
        // calling api for profile list
        Model.welnenoApiServices.keywordSearch(keywordData).enqueue(
                object : retrofit2.Callback<Model.profile_list> {
                    override fun onResponse(
                            call: Call<Model.profile_list>,
                            response: Response<Model.profile_list>
                    ) {
                        // request is successful
                        if (response.isSuccessful) {
                            // setting progress bar invisible
                            progress_bar.visibility = View.GONE
                            val profile_lists = response.body()!!
                            // getting count of the profile list
                            val count = profile_lists!!.count
                            // profilelist has contents
                            if (count > 0) {
                                // Opening the gate here lets the scroll listener request page 1;
                                // count is what that listener later compares with the loaded item
                                // count to decide whether any page remains.
                                loading = true
                                // calling function for card creation
                                setUpAdapter(profile_lists, recycler, keywordData)
                            }
                            else {
                                // With zero matches no adapter or scroll listener is installed, so
                                // paging never starts and only the no-data text is shown.
                                val textView = findViewById<TextView>(R.id.noDataKsearch)
                                textView.visibility = View.VISIBLE
                            }
                        } else {
                            // setting progressbar invisible
                            progress_bar.visibility = View.GONE
                            // A non-success HTTP reply hides the spinner and shows a toast; no
                            // adapter is set, so the list stays empty.
                            Toast.makeText(
                                    this@KeywordSearchActivity,
                                    "Failed to fetch",
                                    Toast.LENGTH_LONG
                            ).show()
                        }
                    }

                    override fun onFailure(call: Call<Model.profile_list>, t: Throwable) {
                        // setting progress bar invisible
                        progress_bar.visibility = View.GONE
                        Toast.makeText(
                                this@KeywordSearchActivity,
                                "Error Occured ${t.toString()}",
                                Toast.LENGTH_LONG
                        ).show()
                    }
                }
        )

    }

    // creating profile cards
    private fun setUpAdapter(
            profilelists: Model.profile_list,
            recycler: RecyclerView,
            keyworddata: Model.keyword_search_data
    ) {
        // Setting an Adapter
        val adapter = ProfileCardAdapter(this@KeywordSearchActivity, profilelists!!.profileslist)
        // The adapter starts with the first page's list; pagination later passes each further page
        // to this same instance through addAll.
        recycler.adapter = adapter
        recycler.addOnScrollListener(
                object : RecyclerView.OnScrollListener() {
                    // onScrolled runs on every scroll step, so the loading gate keeps one
                    // end-of-list position from firing several requests.
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        // Getting child count
                        visibleItemCount = layoutManager.childCount
                        // Getting item count
                        totalItemCount = layoutManager.itemCount
                        // getting past visible items
                        pastVisiblesItems = layoutManager.findFirstVisibleItemPosition()

                        if (loading) {
                            // First visible position plus visible child count reaching itemCount
                            // means the last item is on screen: with 5 children shown from
                            // position 15 and 20 items loaded, 5 + 15 >= 20.
                            if (visibleItemCount + pastVisiblesItems >= totalItemCount) {
                                // profilelists is the first reply, so its count stays fixed. If
                                // count is 45 and 20 items are loaded, another page is requested;
                                // once 45 are loaded, paging stops for good.
                                if (profilelists!!.count > totalItemCount) {
                                    // Closing the gate before the request starts blocks further
                                    // requests until a pagination callback reopens it.
                                    loading = false
                                    page++
                                    // call pagination function
                                    pagination(adapter, keyworddata, page)
                                }
                            }
                        }
                    }
                }
        )
    }

    private fun pagination(
            adapter: ProfileCardAdapter,
            keyworddata: Model.keyword_search_data,
            page: Int
    ) {
        progress_bar.visibility = View.VISIBLE
        keyworddata!!.pagenumber = page
        Model.welnenoApiServices.keywordSearch(keyworddata).enqueue(object : Callback<Model.profile_list> {
            override fun onResponse(call: Call<Model.profile_list>, response: Response<Model.profile_list>) {
                if (response.isSuccessful) {
                    progress_bar.visibility = View.GONE
                    val profile_lists = response.body()!!
                    // The new page goes to the existing adapter through addAll, and the gate
                    // reopens only afterwards so the next end-of-list scroll can ask for the
                    // following page.
                    adapter.addAll(profile_lists!!.profileslist)
                    loading = true
                } else {
                    progress_bar.visibility = View.GONE
                    // After an error or failure the gate reopens and page steps back, so the next
                    // scroll to the end asks for the same page again.
                    this@KeywordSearchActivity.page--
                    loading = true
                    Toast.makeText(
                            this@KeywordSearchActivity,
                            "Failed to fetch",
                            Toast.LENGTH_LONG
                    ).show()
                }
            }

            override fun onFailure(call: Call<Model.profile_list>, t: Throwable) {
                progress_bar.visibility = View.GONE
                // The qualified name is needed because the page parameter shadows the field, and a
                // bare page-- would not compile since parameters are read-only.
                this@KeywordSearchActivity.page--
                loading = true
                Toast.makeText(
                        this@KeywordSearchActivity,
                        "Error Occured ${t.toString()}",
                        Toast.LENGTH_LONG
                ).show()
            }
        })
    }

    // setting up back button
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
