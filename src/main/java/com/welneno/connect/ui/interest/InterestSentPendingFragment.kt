/*
 * Shows a paged list of profiles fetched from the interestSentPending API call for the user id
 * saved in shared preferences. getprofilelist loads page 0 and shows either the list or an
 * empty-state text. setUpAdapter binds an InterestCardAdapter in "sentPending" mode and adds a
 * scroll listener. When the user scrolls to the end, that listener calls pagination, which appends
 * the next page to the same adapter. The page and loading fields are shared between the listener
 * and the network callbacks, and loading stays false while a page request is in flight.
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
import com.welneno.connect.services.Model.profile_list

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class InterestSentPendingFragment : Fragment() {
    private lateinit var v: View
    private lateinit var recycler_view: RecyclerView
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var progress_bar: ProgressBar
    private var visibleItemCount = 0
    private var totalItemCount = 0
    private var pastVisiblesItems = 0
    /**
     * Zero-based index of the last page requested; it goes up before a page request and back down
     * when that request fails.
     */
    private var page = 0
    /**
     * Lets the scroll listener start a load only when true; the callbacks set it back to true when
     * a request finishes.
     */
    private var loading = true
    /**
     * Set only after the views are bound, so a visibility change before onCreateView does not
     * touch the lateinit views, which would throw.
     */
    private var isFragmentLoaded = false
    private var id = ""
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        v = inflater.inflate(R.layout.fragment_interest_sent_pending, null)

        layoutManager = LinearLayoutManager(v.context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        progress_bar = v.findViewById(R.id.progressBar_interest)
        recycler_view = v.findViewById(R.id.interest_recyclerview)
        recycler_view.layoutManager = layoutManager
        // Falls back to an empty id when none is stored, and that id is still sent with every
        // request.
        id = activity!!.getSharedPreferences("WELNENO_INFO", Context.MODE_PRIVATE)
            .getString("id", "")!!
        isFragmentLoaded = true
        getprofilelist()
        return v
    }

    /**
     * Reloads from page 0 each time the fragment becomes visible, but only after onCreateView has
     * run.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && isFragmentLoaded){
            getprofilelist()
        }
    }
    private fun getprofilelist(){
        // A refresh always starts over from page 0 and drops any pages loaded earlier, because
        // setUpAdapter builds a new adapter.
        page = 0
        recycler_view.visibility = View.GONE
        v.findViewById<TextView>(R.id.noDataInterest).visibility = View.GONE
        progress_bar.visibility = View.VISIBLE
        val data = Model.profile_list_data(id, page)
        val call = Model.welnenoApiServices.interestSentPending(data)
        call.enqueue(object : Callback<profile_list?> {
            override fun onResponse(
                call: Call<profile_list?>,
                response: Response<profile_list?>
            ) {
                if (response.isSuccessful) {
                    progress_bar.visibility = View.GONE
                    val profilelists = response.body()
                    // A count of zero leaves the list hidden and shows only the empty-state text.
                    if (profilelists!!.count > 0) {
                        // Turns paging back on after a refresh, even if an earlier page request
                        // had left it off.
                        loading = true
                        recycler_view.visibility = View.VISIBLE
                        setUpAdapter(profilelists)
                    } else {
                        v.findViewById<TextView>(R.id.noDataInterest).visibility = View.VISIBLE
                    }
                } else {
                    progress_bar.visibility = View.GONE
                    Toast.makeText(v.context, "Failed to fetch", Toast.LENGTH_LONG).show()
                }
            }

            override fun onFailure(
                call: Call<profile_list?>,
                t: Throwable
            ) {
                progress_bar.visibility = View.GONE
                Toast.makeText(v.context, "Error Occured $t", Toast.LENGTH_LONG).show()
            }
        })
    }

    private fun setUpAdapter(profilelists: profile_list){

        val adapter = InterestCardAdapter(v.context, profilelists.profileslist, "sentPending", id)
        recycler_view.adapter = adapter
        // Removes the listener from any earlier refresh so that only the current adapter and count
        // drive paging.
        recycler_view.clearOnScrollListeners()
        recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                visibleItemCount = layoutManager.childCount
                totalItemCount = layoutManager.itemCount
                pastVisiblesItems = layoutManager.findFirstVisibleItemPosition()
                // Load the next page once the end of the list is reached and more items exist
                if (loading) {
                    // With 4 rows visible, the first visible at position 6 and 10 items in total,
                    // 4 + 6 >= 10, so the end of the list has been reached.
                    if (visibleItemCount + pastVisiblesItems >= totalItemCount) {
                        // Uses the count from the first page's response. With count 25 and 10
                        // items loaded, the next page is requested. Once all 25 items are loaded,
                        // 25 > 25 is false and paging stops.
                        if (profilelists.count > totalItemCount) {
                            // Cleared before the request so further scroll events cannot start a
                            // second load; the page's response sets it back.
                            loading = false
                            page++
                            pagination(adapter)
                        }
                    }
                }
            }
        })
    }

    private fun pagination(adapter: InterestCardAdapter){
        progress_bar.visibility = View.VISIBLE

        val data = Model.profile_list_data(id, page)
        val call = Model.welnenoApiServices.interestSentPending(data)
        call.enqueue(object : Callback<profile_list?> {
            override fun onResponse(
                call: Call<profile_list?>,
                response: Response<profile_list?>
            ) {
                if (response.isSuccessful) {
                    progress_bar.visibility = View.GONE
                    val profilelists = response.body()
                    // Appends to the existing adapter, so the scroll position is kept and the list
                    // is not rebuilt.
                    adapter.addAll(profilelists!!.profileslist)
                    loading = true
                } else {
                    progress_bar.visibility = View.GONE
                    // The next scroll to the end asks for the same page again.
                    page--
                    loading = true
                    Toast.makeText(v.context, "Failed to fetch", Toast.LENGTH_LONG).show()
                }
            }

            override fun onFailure(
                call: Call<profile_list?>,
                t: Throwable
            ) {
                progress_bar.visibility = View.GONE
                // Rolls back like the unsuccessful response does, so a network error also leaves
                // the page number unchanged for the next try.
                page--
                loading = true
                Toast.makeText(v.context, "Error Occured $t", Toast.LENGTH_LONG).show()
            }
        })
    }
}
