/*
 * Shows the results of a profile search as a vertical list that loads more pages while the user
 * scrolls. onCreate takes filter values from the launching intent and user details from the
 * WELNENO_INFO shared preferences, builds one search request, and getprofilelist sends it for page
 * 0. A first reply with results installs a ProfileCardAdapter and a scroll listener. Scrolling to
 * the end sends the same request object with a higher page number through pagination, which
 * appends the new profiles to the adapter. The loading flag and the page field are shared by the
 * listener and the reply callbacks.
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

class RegularSearchActivity:AppCompatActivity() {
    /**
     * Starts true so the first scroll to the end may ask for a page.
     */
    private var loading=true
    private var id= ""
    private var gender=""
    private var busstype= ""
    private var share= ""
    private var title= ""
    private var domainid= ""
    /**
     * Number of the page last asked for: 0 for the first request, raised before each further
     * request and lowered again when that request fails.
     */
    private var page=0
    /**
     * These three counts are refreshed from the layout manager on every scroll event.
     */
    private var pastVisiblesItems=0
    private var totalItemCount=0
    private var visibleItemCount=0
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var progress_bar:ProgressBar
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_regular_search)
        val toolbar=findViewById<Toolbar>(R.id.search_toolbar)
        setSupportActionBar(toolbar)
        val ab= supportActionBar!!
        ab.title=""
        ab.setDisplayHomeAsUpEnabled(true)
        // Missing extras fall back to defaults: an empty marital array, an empty mother tongue,
        // ages 18 to 30, and "Any" for the other filters.
        val marital=intent.getStringArrayExtra("marital") ?: emptyArray<String>()
        val religion=intent.getStringExtra("religion") ?: "Any"
        val caste=intent.getStringExtra("caste") ?: "Any"
        val minage=intent.getIntExtra("minage",18)
        val maxage=intent.getIntExtra("maxage",30)
        val mtougue=intent.getStringExtra("mtougue") ?: ""
        val countryLivingin=intent.getStringExtra("country_livingin") ?: "Any"
        val education=intent.getStringExtra("education") ?: "Any"
        val dosham=intent.getStringExtra("dosham") ?: "Any"
        val height_from=intent.getStringExtra("height_from") ?: "Any"
        val height_to=intent.getStringExtra("height_to") ?: "Any"
        val star=intent.getStringExtra("star") ?: "Any"
        layoutManager=LinearLayoutManager(this)
        layoutManager.orientation = RecyclerView.VERTICAL
        progress_bar=findViewById(R.id.progressBar_search)
        val recycler=findViewById<RecyclerView>(R.id.search_recyclerview)
        recycler.layoutManager=layoutManager
        val sharedPref = this.getSharedPreferences(
            "WELNENO_INFO",
            Context.MODE_PRIVATE
        )
        // A missing key gives the empty-string default, so these fields hold "" rather than null.
        id = sharedPref.getString("id", "")!!
        busstype= sharedPref.getString("busstype","")!!
        share= sharedPref.getString("share","")!!
        title= sharedPref.getString("title","")!!
        domainid= sharedPref.getString("domainid","")!!
        gender= sharedPref.getString("gender","")!!
        // This one object is reused for every page; pagination overwrites its pagenumber in place.
        val searchData= Model.regular_search_data(domainid,share, marital, religion, caste, gender, minage, maxage, countryLivingin, mtougue, education, dosham, height_from, height_to, star, page)
        getprofilelist(recycler,searchData,page)


    }
    private fun getprofilelist(recycler:RecyclerView,searchData:Model.regular_search_data,page:Int){
        progress_bar.visibility= View.VISIBLE
        Model.welnenoApiServices
            .regularSearch(searchData)
            .enqueue(object:retrofit2.Callback<Model.profile_list>{
                override fun onResponse(
                    call: Call<Model.profile_list>,
                    response: Response<Model.profile_list>
                ) {
                    if(response.isSuccessful){
                        progress_bar.visibility= View.GONE
                        // The body is taken as non-null whenever the reply is successful.
                        val profilelists=response.body()!!
                       // With a count of 0 only the no-data text is shown, and no adapter or
                       // scroll listener is set, so no further pages are requested.
                       if(profilelists.count>0){
                           loading=true
                           setUpAdapter(profilelists, recycler,searchData)
                       }
                        else{
                           val text=findViewById<TextView>(R.id.noDataRsearch)
                           text.visibility= View.VISIBLE
                       }
                    }
                    else{
                        progress_bar.visibility= View.GONE
                        Toast.makeText(this@RegularSearchActivity,"Failed to fetch", Toast.LENGTH_LONG).show()
                    }
                }

                override fun onFailure(call: Call<Model.profile_list>, t: Throwable) {
                   progress_bar.visibility= View.GONE
                    Toast.makeText(this@RegularSearchActivity,"Error Occured "+t.toString(), Toast.LENGTH_LONG).show()
                }
            })
    }
    private fun setUpAdapter(profilelists:Model.profile_list,recycler:RecyclerView,searchData:Model.regular_search_data){
        val adapter=ProfileCardAdapter(this, profilelists.profileslist)
        recycler.adapter=adapter
        // The listener reads profilelists.count from the first reply for as long as the list
        // exists.
        recycler.addOnScrollListener(object :RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                visibleItemCount=layoutManager.childCount
                totalItemCount=layoutManager.itemCount
                pastVisiblesItems=layoutManager.findFirstVisibleItemPosition()
                // Only one page request runs at a time: loading goes false before the request and
                // is set true again when its reply arrives.
                if(loading){
                    // Example: 10 visible rows starting at position 40, with 50 rows loaded, gives
                    // 50 >= 50, so the end of the list is reached.
                    if((visibleItemCount+pastVisiblesItems)>=totalItemCount){
                        // Example: with a first-reply count of 120 and 50 rows loaded, the next
                        // page is asked for. Once 120 or more rows are loaded, no more requests
                        // are made.
                        if(profilelists.count>totalItemCount){
                            loading=false
                            // This raises the activity's page field, because setUpAdapter has no
                            // parameter of that name.
                            page+=1
                            pagination(adapter,searchData,page)

                        }

                    }
                }
            }
        })
    }
    /**
     * The page parameter hides the field of the same name, so the callbacks reach the field
     * through this@RegularSearchActivity.
     */
    private fun pagination(adapter:ProfileCardAdapter,searchData:Model.regular_search_data,page:Int){
        progress_bar.visibility= View.VISIBLE
        searchData.pagenumber=page
        Model.welnenoApiServices
            .regularSearch(searchData)
            .enqueue(object :Callback<Model.profile_list>{
                override fun onResponse(
                    call: Call<Model.profile_list>,
                    response: Response<Model.profile_list>
                ) {
                    if(response.isSuccessful){
                        progress_bar.visibility= View.GONE
                        val profilelists=response.body()!!
                        // New profiles are appended after those already shown, and the first
                        // reply's list is kept.
                        adapter.addAll(profilelists.profileslist)
                        loading=true



                    }
                    else{
                        progress_bar.visibility= View.GONE
                        // The next scroll to the end asks for the same page again.
                        this@RegularSearchActivity.page-=1
                        loading=true
                        Toast.makeText(this@RegularSearchActivity,"Failed to fetch", Toast.LENGTH_LONG).show()
                    }
                }

                // A network or parsing error lowers the page and sets loading again, the same as a
                // reply that is not successful.
                override fun onFailure(call: Call<Model.profile_list>, t: Throwable) {
                    progress_bar.visibility= View.GONE
                    this@RegularSearchActivity.page-=1
                    loading=true
                    Toast.makeText(this@RegularSearchActivity,"Error Occured "+t.toString(), Toast.LENGTH_LONG).show()
                }
            })
    }
    /**
     * The toolbar's Up arrow acts like the back button and closes this screen.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

}
