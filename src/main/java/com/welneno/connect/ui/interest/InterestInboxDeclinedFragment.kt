/*
 * Shows the user's declined interests as a vertical list that loads page by page. onCreateView
 * reads the stored id and loads page 0, and setUserVisibleHint reloads from page 0 each time the
 * fragment becomes visible after its views exist. getprofilelist fetches the first page and hands
 * it to setUpAdapter, whose scroll listener calls pagination to append later pages. The page
 * counter and the loading flag are shared between the listener and the network callbacks, so only
 * one next-page request is in flight at a time.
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

class InterestInboxDeclinedFragment : Fragment() {

    /**
     * Set in onCreateView; every later method and callback reads it, so none of them may run
     * before that.
     */
    private lateinit var v: View

    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var recycler_view: RecyclerView
    private lateinit var progress_bar: ProgressBar

    private var pastVisiblesItems = 0
    private var visibleItemCount = 0
    private var totalItemCount = 0
    /**
     * True means the scroll listener may request another page; it is set false before a request
     * and back to true when that request ends.
     */
    private var loading = true
    private var page: Int = 0
    /**
     * setUserVisibleHint can run before onCreateView, so this flag keeps it from touching views
     * that do not exist yet.
     */
    private var isFragmentLoaded: Boolean = false
    private var id:String = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        v = inflater.inflate(R.layout.fragment_interest_inbox_declined, container, false)

        layoutManager = LinearLayoutManager(v.context)
        layoutManager.orientation = RecyclerView.VERTICAL

        progress_bar = v.findViewById(R.id.progressBar_interest_declined)
        recycler_view = v.findViewById(R.id.interest_recyclerview_declined)
        recycler_view.layoutManager = layoutManager

        // activity!! throws if the fragment is not attached to an activity.
        id = this.activity!!.getSharedPreferences("WELNENO_INFO", Context.MODE_PRIVATE).getString("id","")!!

        isFragmentLoaded = true
        getprofilelist()

        return v
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && isFragmentLoaded) {
          getprofilelist()
        }
    }

    private fun getprofilelist() {

        // Starting again at page 0 makes a reload rebuild the list instead of continuing the
        // previous paging.
        page=0
        val noDataText: TextView = v.findViewById(R.id.noDataInterest_declined)
        noDataText.visibility=View.GONE
        recycler_view.visibility=View.GONE
        progress_bar.visibility=View.VISIBLE

        val data: Model.profile_list_data = Model.profile_list_data(id,page)
        val call: Call<Model.profile_list> = Model.welnenoApiServices.interestInboxDeclined(data)
        call.enqueue(object : Callback<Model.profile_list> {
            override fun onResponse(call: Call<Model.profile_list>, response: Response<Model.profile_list>) {
                if (response.isSuccessful) {
                    progress_bar.visibility=View.GONE
                    val profilelists: Model.profile_list = response.body()!!


                    // The count from this first response is what the scroll listener later
                    // compares against the number of loaded items.
                    if(profilelists.count>0) {
                        loading=true
                        recycler_view.visibility=View.VISIBLE
                        setUpAdapter(profilelists)
                    }else
                    {
                        val noDataText: TextView = v.findViewById(R.id.noDataInterest_declined)
                        noDataText.visibility=View.VISIBLE
                    }

                } else
                {   progress_bar.visibility=View.GONE
                    Toast.makeText(v.context, "Failed to fetch", Toast.LENGTH_LONG).show()
                }
            }

            override fun onFailure(call: Call<Model.profile_list>, t: Throwable) {
                progress_bar.visibility=View.GONE
                Toast.makeText(v.context, "Error Occured $t", Toast.LENGTH_LONG).show()
            }
        })

    }

    private fun setUpAdapter(profilelists: Model.profile_list) {

        val adapter = InterestCardAdapter(v.context,profilelists.profileslist,"declined",id)
        recycler_view.adapter=adapter
        // Drops the listener left by an earlier load, so the new listener is the only one and it
        // appends to the new adapter.
        recycler_view.clearOnScrollListeners()
        // Load the next page once the end of the list is reached
        recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                visibleItemCount = layoutManager.childCount
                totalItemCount = layoutManager.itemCount
                pastVisiblesItems = layoutManager.findFirstVisibleItemPosition()
                // Fetches more only when the last row is in view and the first response's count
                // exceeds the loaded rows; for example, with 6 rows visible from position 4, 10
                // items loaded and a count of 25, 6 + 4 >= 10 and 25 > 10, so page 1 is requested.
                if(loading && (visibleItemCount + pastVisiblesItems) >= totalItemCount && profilelists.count > totalItemCount)
                {
                    loading = false
                    page+=1
                    pagination(adapter)
                }
            }
        })
    }

    private fun pagination(adapter: InterestCardAdapter) {

        progress_bar.visibility=View.VISIBLE
        val data: Model.profile_list_data = Model.profile_list_data(id,page)
        val call: Call<Model.profile_list> = Model.welnenoApiServices.interestInboxDeclined(data)
        call.enqueue(object : Callback<Model.profile_list> {
            override fun onResponse(call: Call<Model.profile_list>, response: Response<Model.profile_list>) {
                if (response.isSuccessful) {
                    progress_bar.visibility=View.GONE
                    val profilelists: Model.profile_list = response.body()!!
                    // Appends to the adapter that is already on screen, so rows from earlier pages
                    // stay in place.
                    adapter.addAll(profilelists.profileslist)
                    loading = true

                } else
                {   progress_bar.visibility=View.GONE
                    // The next scroll to the end asks for the same page again.
                    page-=1
                    loading = true
                    Toast.makeText(v.context, "Failed to fetch", Toast.LENGTH_LONG).show()
                }
            }

            override fun onFailure(call: Call<Model.profile_list>, t: Throwable) {
                progress_bar.visibility=View.GONE
                // Undoes the increment made in the scroll listener, so the next scroll to the end
                // asks for the same page again.
                page-=1
                loading = true
                Toast.makeText(v.context, "Error Occured $t", Toast.LENGTH_LONG).show()
            }
        })

    }
}
