/*
 * Shows a paged list of profiles from the interestSentAccepted API call, for the user id kept in
 * shared preferences. onCreateView builds the views, reads the id and calls getprofilelist, which
 * fetches page 0; setUserVisibleHint runs that same reload each time the fragment becomes visible
 * once its views exist. On a non-empty reply, setUpAdapter installs a fresh adapter and a scroll
 * listener that calls pagination at the end of the list to append the next page. The listener and
 * both callbacks share the loading flag and page counter, so only one page request is in flight at
 * a time.
 */
package com.welneno.connect.ui.interest

import android.content.Context
import android.content.SharedPreferences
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

class InterestSentAcceptedFragment : Fragment() {

    private var id = ""
    /**
     * setUserVisibleHint can arrive before onCreateView; without this guard getprofilelist would
     * touch lateinit views that are not yet set and throw.
     */
    private var isFragmentLoaded = false
    private var visibleItemCount: Int = 0
    private var totalItemCount: Int = 0
    private var pastVisiblesItems: Int = 0
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var v: View
    /**
     * True means the scroll listener may request another page; it is false only while a page
     * request is pending.
     */
    private var loading = true
    /**
     * Zero-based page index sent with each request. It is raised before a page request and lowered
     * again if that request fails.
     */
    private var page = 0
    private lateinit var recycler_view: RecyclerView
    private lateinit var progress_bar: ProgressBar

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_interest_sent_accepted, null)
        layoutManager = LinearLayoutManager(v.context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        progress_bar = v.findViewById(R.id.progressBar_interest)
        recycler_view = v.findViewById(R.id.interest_recyclerview)
        recycler_view.layoutManager = layoutManager
        val sharedPreferences: SharedPreferences =
                this.activity!!.getSharedPreferences("WELNENO_INFO", Context.MODE_PRIVATE)
        // An id that was never stored becomes an empty string, which is then sent to the API as
        // is.
        id = sharedPreferences.getString("id", "")!!
        isFragmentLoaded = true
        getprofilelist()
        return v
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            if (isFragmentLoaded) {
                getprofilelist()
            }
        }
    }

    private fun getprofilelist() {
        // Reset so a reload after scrolling starts again from the first page instead of continuing
        // from the last page reached.
        page = 0
        // The list and the empty message stay hidden while the request runs, so only the progress
        // bar shows.
        recycler_view.visibility = View.GONE
        val noData = v.findViewById<TextView>(R.id.noDataInterest)
        noData.visibility = View.GONE
        progress_bar.visibility = View.VISIBLE

        val call: Call<Model.profile_list> = Model.welnenoApiServices
                .interestSentAccepted(Model.profile_list_data(id, page))
        call.enqueue(object : Callback<Model.profile_list> {
            override fun onResponse(call: Call<Model.profile_list>, response: Response<Model.profile_list>) {
                if (response.isSuccessful) {
                    progress_bar.visibility = View.GONE
                    val profilelists: Model.profile_list = response.body()!!
                    // count is also used later as the total number of items the server has, which
                    // bounds paging; zero shows the empty message.
                    if (profilelists.count > 0) {
                        // Re-enables paging for the new list, in case an earlier page request left
                        // it false.
                        loading = true
                        recycler_view.visibility = View.VISIBLE
                        setUpAdapter(profilelists)
                    } else {
                        val noData = v.findViewById<TextView>(R.id.noDataInterest)
                        noData.visibility = View.VISIBLE
                    }
                } else {
                    progress_bar.visibility = View.GONE
                    Toast.makeText(v.context, "Failed to fetch", Toast.LENGTH_LONG).show()
                }
            }

            override fun onFailure(call: Call<Model.profile_list>, t: Throwable) {
                progress_bar.visibility = View.GONE
                Toast.makeText(v.context, "Error Occured $t", Toast.LENGTH_LONG).show()
            }
        })
    }

    private fun setUpAdapter(profilelists: Model.profile_list) {
        // A new adapter per load replaces the old list entirely rather than appending to it.
        val adapter = InterestCardAdapter(v.context,
                profilelists.profileslist, "sentAccepted", id)
        recycler_view.adapter = adapter
        // Drop the listener of a previous load so paging only feeds the current adapter
        recycler_view.clearOnScrollListeners()
        recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) { //load the next page once the end of the list is reached
                visibleItemCount = layoutManager.childCount
                totalItemCount = layoutManager.itemCount
                pastVisiblesItems = layoutManager.findFirstVisibleItemPosition()
                if (loading) {
                    // Example: childCount 5, first visible position 15, itemCount 20 gives 5 + 15
                    // >= 20, so the last item is on screen.
                    if (visibleItemCount + pastVisiblesItems >= totalItemCount) {
                        // Example: with count 45 and 20 items shown, the next page is requested;
                        // once all 45 are loaded, scrolling stops asking.
                        if (profilelists.count > totalItemCount) {
                            // Blocks further requests while one is in flight; it is set back to
                            // true when the page's reply arrives.
                            loading = false
                            page++
                            pagination(adapter)
                        }
                    }
                }
            }
        })
    }

    private fun pagination(adapter: InterestCardAdapter) {
        progress_bar.visibility = View.VISIBLE
        val call: Call<Model.profile_list> = Model.welnenoApiServices
                .interestSentAccepted(Model.profile_list_data(id, page))
        call.enqueue(object : Callback<Model.profile_list> {
            override fun onResponse(call: Call<Model.profile_list>, response: Response<Model.profile_list>) {
                if (response.isSuccessful) {
                    progress_bar.visibility = View.GONE
                    val profilelists: Model.profile_list = response.body()!!
                    // Appends to the adapter passed in by setUpAdapter, so pages accumulate in the
                    // list shown.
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
                // A network failure rolls the page back just as an unsuccessful reply does, so the
                // next scroll to the end asks for the same page again.
                page--
                loading = true
                Toast.makeText(v.context, "Error Occured $t", Toast.LENGTH_LONG).show()
            }
        })
    }
}
