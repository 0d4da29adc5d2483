/*
 * Builds the home screen: it greets the user by a name read from the WELNENO_INFO preferences,
 * fetches four dashboard counters, loads a first page of profiles into a RecyclerView and opens
 * one of four activities when a counter card is tapped. Further pages are requested as the
 * surrounding NestedScrollView is scrolled to its bottom, so paging follows that scroll view
 * rather than the list's own scrolling. The page and loading fields are shared by the first
 * request, the scroll listener and the paging callbacks. onCreateView must set layoutManager and
 * progress_bar before any request returns, since the callbacks and the listener read them.
 */
package com.welneno.connect.ui.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welneno.connect.R
import com.welneno.connect.adapters.ProfileCardAdapter
import com.welneno.connect.services.Model.business_data
import com.welneno.connect.services.Model.home_dash
import com.welneno.connect.services.Model.welnenoApiServices
import com.welneno.connect.services.Model.profile_list
import com.welneno.connect.services.Model.sugg_search_data

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HomeFragment : Fragment() {
    private lateinit var progress_bar:ProgressBar
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * Snapshots of the layout manager taken on each qualifying scroll event, used only inside the
     * scroll listener.
     */
    private var visibleItemCount = 0
    private var totalItemCount = 0
    private var pastVisiblesItems = 0
    /**
     * Gate for paging: true allows one more page request, and it is cleared while a request is in
     * flight.
     */
    private var loading = true
    /**
     * Zero-based page index sent in every profile request; getprofilelist resets it to 0.
     */
    private var page = 0
    /**
     * These filter values are filled once in onCreateView and reused unchanged for every page
     * request.
     */
    private var id = ""
    private var domainid = ""
    private var gender = ""
    private var caste = ""
    private var share = ""
    private var fullname = ""
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_home,null)
        (activity as AppCompatActivity?)!!.supportActionBar?.show()
        // Every value is read from the WELNENO_INFO preferences and defaults to an empty string, so
        // a missing key is sent to the server as "".
        val sharedPreferences = activity!!.getSharedPreferences("WELNENO_INFO", Context.MODE_PRIVATE)
        this.id = sharedPreferences.getString("id", "")!!
        this.domainid = sharedPreferences.getString("domainid", "")!!
        this.gender = sharedPreferences.getString("gender", "")!!
        this.caste = sharedPreferences.getString("caste", "")!!
        this.share = sharedPreferences.getString("share", "")!!
        this.fullname = sharedPreferences.getString("fullname", "")!!
        val name = v.findViewById<TextView>(R.id.logged_user_name)
        name.text = "Hello $fullname!"
        // The request runs asynchronously, so its callback finds the counter views through the
        // fragment's view, which exists once onCreateView has returned.
        dashboardSearch(id)
        // The scroll listener reads this manager's counts, so it must be set before the first page
        // arrives.
        layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        progress_bar = v.findViewById(R.id.progressBar_profilelist)
        val rvfeedslist = v.findViewById<RecyclerView>(R.id.profiles_recyclerview)
        rvfeedslist.layoutManager = layoutManager
        // With nested scrolling off, the enclosing NestedScrollView does the scrolling, and its
        // listener is what triggers paging.
        ViewCompat.setNestedScrollingEnabled(rvfeedslist, false)
        getprofilelist(v,rvfeedslist,id)

        // Each card starts its activity with no extras.
        v.findViewById<CardView>(R.id.whoviewed_card).setOnClickListener {
            val intent = Intent(v.context, WhoViewedActivity::class.java)
            startActivity(intent)
        }
        v.findViewById<CardView>(R.id.viewed_card).setOnClickListener {
            val intent = Intent(v.context, ViewedActivity::class.java)
            startActivity(intent)
        }
        v.findViewById<CardView>(R.id.shortlist_card).setOnClickListener {
            val intent = Intent(v.context, ShortlistedActivity::class.java)
            startActivity(intent)
        }
        v.findViewById<CardView>(R.id.whoshortlist_card).setOnClickListener {
            val intent = Intent(v.context, WhoShortlistedActivity::class.java)
            startActivity(intent)
        }
        return v
    }

    /**
     * Fills the four counter TextViews from a home_dash reply; a reply that does not pass both
     * checks, or a network failure, shows a toast instead.
     */
    private fun dashboardSearch(id: String) {
        val dash_search_data = business_data(id)
        welnenoApiServices.dashboardHome(dash_search_data).enqueue(object : Callback<home_dash> {
            override fun onResponse(call: Call<home_dash>, response: Response<home_dash>) {
                if (response.isSuccessful && response.code() == 200) {
                    // The view is touched only while the fragment is still added and its activity
                    // is not finishing.
                    if ((response.body()?.viewed ?: 0) >= 0 && isAdded && activity != null && !activity!!.isFinishing) {
                        val homedash = response.body()
                        val whoviewed = view!!.findViewById<TextView>(R.id.whoviewed_text)
                        whoviewed.text = homedash!!.whoviewed.toString()
                        val viewed = view!!.findViewById<TextView>(R.id.viewed_text)
                        viewed.text = homedash.viewed.toString()
                        val whoshortlist = view!!.findViewById<TextView>(R.id.whoshortlist_text)
                        whoshortlist.text = homedash.whoshortlist.toString()
                        val shortlist = view!!.findViewById<TextView>(R.id.shortlist_text)
                        shortlist.text = homedash.shortlist.toString()
                        return
                    }
                }
                // Once the fragment is detached there is no context left to show a toast in.
                if (context != null) Toast.makeText(context, "Failed to fetch", Toast.LENGTH_LONG).show()
            }

            override fun onFailure(call: Call<home_dash>, t: Throwable) {
                if (context != null) Toast.makeText(context, "Error Occured " + t.toString(), Toast.LENGTH_LONG)
                    .show()
            }
        })
    }

    /**
     * Requests page 0 and, if the server reports any profiles, hands the reply to setUpAdapter; an
     * empty result only hides the progress bar.
     */
    private fun getprofilelist(v: View,recycler: RecyclerView,id: String) {
        this.page = 0
        progress_bar.visibility = View.VISIBLE
        val search = sugg_search_data(id,gender,domainid,caste,share,page)
        welnenoApiServices.getProfileList(search).enqueue(object : Callback<profile_list> {
            override fun onResponse(call: Call<profile_list>, response: Response<profile_list>) {
                if(response.isSuccessful){
                    progress_bar.visibility = View.GONE
                    val resp = response.body()
                    // count is the server's total for the search, not the size of this page.
                    if(response.body()?.count!! > 0) {
                        loading = true
                        setUpAdapter(resp!!,v,recycler)
                    }
                    else{
                        progress_bar.visibility = View.GONE
                    }
                }
                else{
                    progress_bar.visibility = View.GONE
                    Toast.makeText(v.context,"Failed to fetch",Toast.LENGTH_LONG).show()
                }
            }
            override fun onFailure(call: Call<profile_list>, t: Throwable) {
                progress_bar.visibility = View.GONE
                Toast.makeText(v.context,"Error Occured " + t.toString(),Toast.LENGTH_LONG).show()
            }

        })
    }

    /**
     * Installs a new adapter holding the first page and a scroll listener that keeps the first
     * reply, so resp.count stays the total reported by that first request.
     */
    private fun setUpAdapter(resp: profile_list, v: View, recycler: RecyclerView) {
        val context = v.context
        val adapter = ProfileCardAdapter(context, resp.profileslist!!)
        recycler.adapter = adapter
        val scrollView =v.findViewById<NestedScrollView>(R.id.home_scorll)
        // Load the next page once the scroll reaches the bottom while more profiles remain
        scrollView.setOnScrollChangeListener { nestedView: NestedScrollView, _: Int, scrollY: Int, _: Int, oldScrollY: Int ->
            if (nestedView.getChildAt(nestedView.childCount -1) != null) {
                // Fires only when scrolling down and the bottom is reached: with a 3000 px child
                // in a 1000 px viewport, scrollY 2000 or more qualifies.
                if (scrollY >= nestedView.getChildAt(nestedView.childCount - 1).measuredHeight - nestedView.measuredHeight && scrollY > oldScrollY) {
                    visibleItemCount = layoutManager.childCount
                    totalItemCount = layoutManager.itemCount
                    pastVisiblesItems = layoutManager.findFirstVisibleItemPosition()
                    if (loading) {
                        // With 10 items loaded, first visible 6 and 4 visible, 4 + 6 >= 10, so the
                        // last item is on screen.
                        if (visibleItemCount + pastVisiblesItems >= totalItemCount) {
                            // More pages remain only while the first reply's total exceeds what is
                            // loaded, e.g. count 25 with 10 items loaded asks for page 1.
                            if(resp.count!! > totalItemCount){
                                // Clearing loading blocks further requests while this page is in
                                // flight; its reply sets it back to true.
                                loading = false
                                // The index is raised before the request so the new page number
                                // goes into its search data.
                                page++
                                pagination(adapter,id,v)
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Requests the current page with the same filters and appends its profiles to the existing
     * adapter.
     */
    private fun pagination(adapter:ProfileCardAdapter,id:String,v:View) {
        progress_bar.visibility = View.VISIBLE
        val search = sugg_search_data(id,gender,domainid,caste,share,page)
        welnenoApiServices.getProfileList(search).enqueue(object : Callback<profile_list> {
            override fun onResponse(call: Call<profile_list>, response: Response<profile_list>) {
                if(response.isSuccessful){
                    progress_bar.visibility = View.GONE
                    val resp = response.body()
                    // New profiles are added to the end of the adapter's existing list.
                    adapter.addAll(resp!!.profileslist!!)
                    loading = true
                }
                else{
                    progress_bar.visibility = View.GONE
                    // The next scroll to the bottom asks for the same page again.
                    page--
                    loading = true
                    Toast.makeText(v.context,"Failed to fetch", Toast.LENGTH_LONG).show()
                }
            }
            override fun onFailure(call: Call<profile_list>, t: Throwable) {
                progress_bar.visibility = View.GONE
                // Lowering the index on failure matches the page++ in the scroll listener, so a
                // retry requests the same page.
                page--
                loading = true
                Toast.makeText(v.context,"Error Occured " + t.toString(), Toast.LENGTH_LONG).show()
            }
        })
    }
}
