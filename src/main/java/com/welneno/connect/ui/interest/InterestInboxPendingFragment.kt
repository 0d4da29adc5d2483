/*
 * Shows the pending interest inbox as a paged vertical list for the user id stored in shared
 * preferences. Each full load, when the view is created and again whenever the fragment becomes
 * visible, fetches page 0 and installs a new card adapter. A scroll listener on that adapter asks
 * for the next page once the list end is on screen and the first response's count is above the
 * items held, appending results to the same adapter. The loading flag and page index are shared
 * between the listener and the request callbacks: loading blocks a second page request while one
 * is pending, and page is stepped back when a page request fails.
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

class InterestInboxPendingFragment : Fragment() {
    private lateinit var v: View
    private  var totalItemCount:Int=0
    private  var pastVisiblesItems:Int=0
    private  var visibleItemCount:Int=0
    /**
     * True means a next-page request may start; the scroll listener clears it before a request and
     * every page callback sets it again.
     */
    private var loading=true
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var progress_bar: ProgressBar
    /**
     * Page index sent to the server; a full load resets it to 0 and the scroll listener raises it
     * by one per page request.
     */
    private var page:Int=0
    private lateinit var recycler_view:RecyclerView
    private var id=""
    /**
     * Set only after the views are bound, so a visibility change that arrives before onCreateView
     * does not touch the lateinit views.
     */
    private var isFragmentLoaded = false

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        v = inflater.inflate(R.layout.fragment_interest_inbox_pending, container, false)
        layoutManager = LinearLayoutManager(v.context)
        layoutManager.orientation = RecyclerView.VERTICAL
        progress_bar = v.findViewById(R.id.progressBar_interest_pending)
        recycler_view=v.findViewById(R.id.interest_recyclerview_pending)
        recycler_view.layoutManager = layoutManager
        val sharedPref: SharedPreferences = activity!!.getSharedPreferences("WELNENO_INFO", Context.MODE_PRIVATE)
        // The stored id is sent with every request and handed to the adapter.
        id = sharedPref.getString("id", "")!!
        isFragmentLoaded = true
        getprofilelist()
        return v
    }
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Each time the fragment turns visible it reloads from page 0, so pages appended by
        // scrolling are replaced by a fresh first page and a new adapter.
        if (isVisibleToUser && isFragmentLoaded) {
                //VisibleToUser...reload
            getprofilelist()
        }
    }

    /**
     * Full load: hides the list and empty-state text, shows the progress bar, and fetches page 0.
     */
    private fun getprofilelist(){
        page=0
        var no_data=v.findViewById<TextView>(R.id.noDataInterest_pending)
        no_data.visibility=View.GONE
        recycler_view.visibility=View.GONE
        progress_bar.visibility=View.VISIBLE
        val data=Model.profile_list_data(id,page)
        Model.welnenoApiServices.interestInboxPending(data).enqueue(object : Callback<Model.profile_list> {
                override fun onFailure(call: Call<Model.profile_list>, t: Throwable) {
                    progress_bar.visibility=View.GONE
                    Toast.makeText(v.context, "Error Occured "+t.toString(), Toast.LENGTH_LONG).show();

                }
                override fun onResponse(call: Call<Model.profile_list>, response: Response<Model.profile_list>) {
                    if (response.isSuccessful) {
                        progress_bar.visibility=View.GONE
                        var profilelists=response.body()!!
                        // A count of zero shows the empty-state text and installs no adapter or
                        // scroll listener.
                        if(profilelists!!.count>0){
                            // Reopens paging in case a page request from the earlier adapter left
                            // the flag cleared.
                            loading=true
                            recycler_view.visibility=View.VISIBLE
                            setUpAdapter(profilelists)
                        }
                        else{
                            var no_data=v.findViewById<TextView>(R.id.noDataInterest_pending)
                            no_data.visibility=View.VISIBLE
                        }
                    }else {
                        progress_bar.visibility=View.GONE
                        Toast.makeText(v.context, "Failed to fetch", Toast.LENGTH_LONG).show()
                    }
                }

            })
    }
    private fun setUpAdapter(profilelists:Model.profile_list){
        val adapter = InterestCardAdapter(v.context,profilelists.profileslist,"pending",id)
        recycler_view.adapter = adapter
        // drop the listener of an earlier load so pages go to the current adapter
        recycler_view.clearOnScrollListeners()
        recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                visibleItemCount = layoutManager.childCount
                totalItemCount = layoutManager.itemCount
                pastVisiblesItems = layoutManager.findFirstVisibleItemPosition()
                if (loading) {
                    // The end of the list is on screen when the visible children plus the first
                    // visible position reach the item count, e.g. 3 + 7 >= 10.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        // The count comes from the first page response captured here, so paging
                        // stops once the adapter holds that many items; with a count of 25, 20
                        // loaded items trigger a request and 25 do not.
                        if(profilelists.count >totalItemCount) {
                            // Cleared before the request so further scroll events cannot start
                            // another page while this one is pending.
                            loading=false
                            page++
                            pagination(adapter)
                        }
                    }
                }
            }
        })
    }

    private fun pagination(adapter:InterestCardAdapter){
        progress_bar.visibility=View.VISIBLE
        val data=Model.profile_list_data(id,page)
        Model.welnenoApiServices.interestInboxPending(data).enqueue(object : Callback<Model.profile_list> {
            override fun onFailure(call: Call<Model.profile_list>, t: Throwable) {
                progress_bar.visibility=View.GONE
                // Steps back so the next scroll to the end requests the same page again.
                page--
                loading=true
                Toast.makeText(v.context, "Error Occured "+t.toString(), Toast.LENGTH_LONG).show();
            }
            override fun onResponse(call: Call<Model.profile_list>, response: Response<Model.profile_list>) {
                if (response.isSuccessful) {
                    progress_bar.visibility=View.GONE
                    var profilelists=response.body()!!
                    // New items are appended after those already shown, which raises the item
                    // count that the next end-of-list check compares against.
                    adapter.addAll(profilelists!!.profileslist)
                    loading=true
                }else {
                    progress_bar.visibility=View.GONE
                    // The next scroll to the end asks for the same page again.
                    page--
                    loading=true
                    Toast.makeText(v.context, "Failed to fetch", Toast.LENGTH_LONG).show()
                }
            }
        })
    }
}
