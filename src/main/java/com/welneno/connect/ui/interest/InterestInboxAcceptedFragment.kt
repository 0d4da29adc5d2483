/*
 * Shows the accepted-interest inbox as a paged list, fetched with the id saved in shared
 * preferences. onCreateView, and each later time the tab becomes visible, calls getprofilelist,
 * which reloads page 0 and passes the reply to setUpAdapter. setUpAdapter binds a new adapter and
 * a scroll listener that calls pagination for each later page, appending to that same adapter. The
 * fields page and loading are shared by these calls: page is the index sent with each request, and
 * loading lets only one next-page request run at a time.
 */
package com.welneno.connect.ui.interest

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welneno.connect.R
import com.welneno.connect.adapters.InterestCardAdapter
import com.welneno.connect.services.Model

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class InterestInboxAcceptedFragment : Fragment() {
    private lateinit var v: View
    private lateinit var progress_bar: ProgressBar
    private lateinit var recycler_view: RecyclerView
    /**
     * Stays empty if preferences hold no "id". It is sent with every request and also handed to
     * the adapter.
     */
    private var id = ""

    /**
     * Reset to 0 by getprofilelist, raised by the scroll listener before pagination, and lowered
     * again when that request fails.
     */
    private var page = 0
    /**
     * Set only once the views above are assigned, so setUserVisibleHint cannot reach
     * getprofilelist while the lateinit fields would still throw.
     */
    private var isFragmentLoaded = false

    private lateinit var layoutManager: LinearLayoutManager
    private var visibleItemCount: Int = 0
    private var totalItemCount: Int = 0
    private var pastVisiblesItems: Int = 0
    /**
     * True when a next-page request may start; it is cleared while one is in flight and set again
     * once its reply arrives.
     */
    private var loading = true
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        v = inflater.inflate(R.layout.fragment_interest_inbox_accepted, container, false)
        layoutManager = LinearLayoutManager(v.context)
        layoutManager.orientation = RecyclerView.VERTICAL
        progress_bar = v.findViewById(R.id.progressBar_interest_accepted)
        recycler_view= v.findViewById(R.id.interest_recyclerview_accepted)
        recycler_view.layoutManager = layoutManager
        // activity!! throws if the fragment is not attached to an activity.
        val sharedpreferences = activity!!.getSharedPreferences("WELNENO_INFO", Context.MODE_PRIVATE)
        id = sharedpreferences.getString("id", "")!!
        isFragmentLoaded = true
        getprofilelist()
        return v
    }
    /**
     * The first load comes from onCreateView; after that, each switch to visible reloads from page
     * 0 and drops the pages already appended.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && isFragmentLoaded) {
            getprofilelist()
        }
    }
    /**
     * The list and empty text are hidden while the request runs, so only one of them shows once
     * the reply arrives.
     */
    private fun getprofilelist() {
        page = 0
        val noData = v.findViewById<TextView>(R.id.noDataInterest_accepted)
        noData.visibility = View.GONE
        recycler_view.visibility = View.GONE
        progress_bar.visibility = View.VISIBLE
        val data = Model.profile_list_data(id, page)
        val call = Model.welnenoApiServices.interestInboxAccepted(data)
        call.enqueue(object : Callback<Model.profile_list> {
            override fun onResponse(call: Call<Model.profile_list>, response: Response<Model.profile_list>) {
                if (response.isSuccessful) {
                    progress_bar.visibility = View.GONE
                    // Both !! throw if a successful reply has no body or no count.
                    val profilelists = response.body()!!
                    if (profilelists.count!! > 0) {
                        // Turns paging back on in case a pagination call was still in flight when
                        // this reload began.
                        loading = true
                        recycler_view.visibility = View.VISIBLE
                        setUpAdapter(profilelists)
                    } else {
                        val noData = v.findViewById<TextView>(R.id.noDataInterest_accepted)
                        noData.visibility = View.VISIBLE
                    }

                } else {
                    progress_bar.visibility = View.GONE
                    Toast.makeText(v.context, "Failed to fetch", Toast.LENGTH_LONG).show()
                }
            }

            override fun onFailure(call: Call<Model.profile_list>, t: Throwable) {
                progress_bar.visibility = View.GONE
                Toast.makeText(v.context, "Error Occured " + t.toString(), Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * The listener keeps this first reply, so its count stays the limit for every later page,
     * while totalItemCount grows as pages are added.
     */
    private fun setUpAdapter(profilelists: Model.profile_list) {
        val adapter = InterestCardAdapter(v.context, profilelists.profileslist, "accepted", id)
        recycler_view.adapter = adapter

        // Drop listeners bound to an adapter from an earlier load
        recycler_view.clearOnScrollListeners()
        // Loads the next page once the end of the list is reached
        recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                visibleItemCount = layoutManager.childCount
                totalItemCount = layoutManager.itemCount
                pastVisiblesItems = layoutManager.findFirstVisibleItemPosition()
                if (loading) {
                    // The end counts as reached when the last visible row is the last loaded one.
                    // For example, 5 visible rows starting at position 15 with 20 loaded gives 15
                    // + 5 >= 20; if count is 45, which is above 20, page goes to 1 and pagination
                    // runs.
                    if (visibleItemCount + pastVisiblesItems >= totalItemCount) {
                        if (profilelists.count!! > totalItemCount) {
                            loading = false
                            page++
                            pagination(adapter)
                        }
                    }
                }
            }
        })
    }

    /**
     * Appends to the adapter given by setUpAdapter instead of rebuilding it, so the scroll
     * position is kept.
     */
    private fun pagination(adapter: InterestCardAdapter) {
        progress_bar.visibility = View.VISIBLE
        val data = Model.profile_list_data(id, page)
        val call = Model.welnenoApiServices.interestInboxAccepted(data)
        call.enqueue(object : Callback<Model.profile_list> {
            override fun onResponse(call: Call<Model.profile_list>, response: Response<Model.profile_list>) {
                if (response.isSuccessful) {
                    progress_bar.visibility = View.GONE
                    val profilelists = response.body()!!
                    // The appended rows raise itemCount, which the listener compares with count on
                    // the next scroll.
                    adapter.addAll(profilelists.profileslist)
                    loading = true
                } else {
                    progress_bar.visibility = View.GONE
                    // The next scroll to the end asks for the same page again.
                    page--
                    loading = true
                    Toast.makeText(v.context, "Failed to fetch", Toast.LENGTH_LONG).show()
                }
            }

            override fun onFailure(call: Call<Model.profile_list>, t: Throwable) {
                progress_bar.visibility = View.GONE
                page--
                loading = true
                Toast.makeText(v.context, "Error Occured " + t.toString(), Toast.LENGTH_LONG).show()
            }
        })
    }
}
