/*
 * Fetches one business record for the domain id kept in shared preferences, turns each enabled
 * tier of it into payment cards, and shows them in a ViewPager backed by PayAdapter. Gold, diamond
 * and platinum each add two cards and two indicator labels, while the till tier adds one of each.
 * The cards and labels are appended together in the same order, so a page index also picks its
 * label. Each time a page is selected, setDefaultColor first resets all seven labels, and then
 * only the selected one is highlighted. Nothing is built until the asynchronous reply arrives.
 */
package com.welneno.connect.ui.packages

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.os.StrictMode
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.welneno.connect.R
import com.welneno.connect.adapters.PayAdapter
import com.welneno.connect.services.Model
import java.util.ArrayList
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PackageFragment : Fragment() {
    /**
     * Built only inside onResponse, so reading it before a successful reply throws because the
     * lateinit property was never set.
     */
    private lateinit var models: ArrayList<Model.card_payment>
    private lateinit var adapter: PayAdapter
    private lateinit var viewPager: ViewPager
    /**
     * Kept parallel to models: every card added has exactly one label added at the same index,
     * which lets a page position index this list directly.
     */
    private lateinit var indicator: ArrayList<TextView>
    private lateinit var id: String
    /**
     * Sent as the only input to the business request.
     */
    private lateinit var domainid: String
    private var page = 0
    private lateinit var buss: Model.list
    /**
     * Returns the inflated view at once; the pager and labels are filled in later, on the
     * callback, and stay empty if the request fails.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.fragment_packages, null)
        (activity as AppCompatActivity).supportActionBar!!.hide()
        // Permits network access on the main thread; the business request below is asynchronous
        StrictMode.setThreadPolicy(policy)
        // A default is given to getString, and the !! only satisfies its nullable return type.
        var prefs:SharedPreferences = activity!!.getSharedPreferences("WELNENO_INFO", Context.MODE_PRIVATE)
        id =  prefs.getString("id","")!!
        domainid =  prefs.getString("domainid","")!!

        // The domain id is wrapped in a business_data body for getBusiness.
        val busdata = Model.business_data(domainid)
        val call = Model.welnenoApiServices.getBusiness(busdata)
        // The cards are built when the business arrives, and a failed request says so.
        call.enqueue(object : Callback<Model.list> {
            override fun onResponse(call: Call<Model.list>, response: Response<Model.list>) {
                // A reply after the tab was left has no screen to fill.
                if (!isAdded) return
                // A successful status with a null body is treated the same as a failed status and
                // reaches the toast below.
                if (response.isSuccessful && response.body() != null) {
                    buss = response.body()!!
                    models = ArrayList()
                    indicator = ArrayList()
                    // Only the exact string "yes" enables a tier; any other value, null included,
                    // hides that tier's labels with GONE, so they take no space in the row.
                    if (buss.goldenb=="yes"){
                        // Both cards of a tier share its name and title. The first takes the
                        // tier's 3-named fields and m1, and the second takes the 6-named fields
                        // and m2.
                        models.add(Model.card_payment(
                                buss.gname,
                                buss.gold3,
                                buss.gold3off,
                                buss.gm1,
                                buss.g3numbers,
                                buss.title

                        ))
                        // If gold and till alone are enabled, models becomes [gold 3, gold 6,
                        // till] and indicator becomes [pay_g1, pay_g2, pay_tm], so page 2 lights
                        // pay_tm.
                        models.add(Model.card_payment(
                                buss.gname,
                                buss.gold6,
                                buss.gold6off,
                                buss.gm2,
                                buss.g6numbers,
                                buss.title

                        ))
                        indicator.add(v.findViewById(R.id.pay_g1))
                        indicator.add(v.findViewById(R.id.pay_g2))
                    }else{
                        v.findViewById<TextView>(R.id.pay_g1).visibility = View.GONE
                        v.findViewById<TextView>(R.id.pay_g2).visibility = View.GONE
                    }

                    if (buss.diamondenb=="yes"){
                        models.add(Model.card_payment(
                                buss.dname,
                                buss.diamond3,
                                buss.diamond3off,
                                buss.dm1,
                                buss.d3numbers,
                                buss.title

                        ))
                        models.add(Model.card_payment(
                                buss.dname,
                                buss.diamond6,
                                buss.diamond6off,
                                buss.dm2,
                                buss.d6numbers,
                                buss.title

                        ))
                        indicator.add(v.findViewById(R.id.pay_d1))
                        indicator.add(v.findViewById(R.id.pay_d2))
                    }else{
                        v.findViewById<TextView>(R.id.pay_d1).visibility = View.GONE
                        v.findViewById<TextView>(R.id.pay_d2).visibility = View.GONE
                    }

                    if (buss.platinumenb=="yes"){
                        models.add(Model.card_payment(
                                buss.pname,
                                buss.platinum3,
                                buss.platinum3off,
                                buss.pm1,
                                buss.p3numbers,
                                buss.title

                        ))
                        models.add(Model.card_payment(
                                buss.pname,
                                buss.platinum6,
                                buss.platinum6off,
                                buss.pm2,
                                buss.p6numbers,
                                buss.title

                        ))
                        indicator.add(v.findViewById(R.id.pay_p1))
                        indicator.add(v.findViewById(R.id.pay_p2))
                    }else{
                        v.findViewById<TextView>(R.id.pay_p1).visibility = View.GONE
                        v.findViewById<TextView>(R.id.pay_p2).visibility = View.GONE
                    }

                    // The till tier adds one card and one label, unlike the paired tiers above.
                    if (buss.tillenb=="yes"){
                        models.add(Model.card_payment(
                                buss.tname,
                                buss.tillumarry,
                                buss.tillumarryoff,
                                buss.tmm,
                                buss.tmnumbers,
                                buss.title
                        ))
                        indicator.add(v.findViewById(R.id.pay_tm))
                    }else{
                        v.findViewById<TextView>(R.id.pay_tm).visibility = View.GONE
                    }
                    // The adapter is created only after every tier has been checked, so it
                    // receives the complete card list.
                    adapter = PayAdapter(models, v.context)
                    viewPager = v.findViewById(R.id.viewPager)
                    viewPager.setAdapter(adapter)
                    // This insets the pager's content by 100 pixels on the left and the right.
                    viewPager.setPadding(100,0,100,0)
                    // ViewPager does not call onPageSelected for the page it starts on, so page
                    // 0's label is reset and highlighted here by hand.
                    setDefaultColor(v)
                    // When no tier is enabled, both lists are empty, and indicator[0] would throw
                    // without this check.
                    if (indicator.isNotEmpty()) {
                        indicator[0].setBackgroundResource(R.drawable.round_active)
                        indicator[0].setTextColor(resources.getColor(R.color.colorWhite))
                    }
                    viewPager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                        // The labels are reset before one is highlighted, so only the current
                        // page's label looks active; position is used directly as an index into
                        // indicator.
                        override fun onPageSelected(position: Int) {
                            page = position
                            setDefaultColor(v)
                            indicator[position].setBackgroundResource(R.drawable.round_active)
                            indicator[position].setTextColor(resources.getColor(R.color.colorWhite))

                        }
                        override fun onPageScrollStateChanged(state: Int) {

                        }
                    })
                } else {
                    Toast.makeText(v.context, "Failed to fetch", Toast.LENGTH_LONG).show()
                }
            }

            // Called when the request cannot be made or its reply cannot be read; the throwable's
            // text is shown in the toast.
            override fun onFailure(call: Call<Model.list>, t: Throwable) {
                Toast.makeText(v.context, "Error Occured $t", Toast.LENGTH_LONG).show()
            }
        })

        return v
    }
    /**
     * Property initializers run when the fragment is constructed, so this policy is already built
     * by the time onCreateView applies it.
     */
    val policy: StrictMode.ThreadPolicy = StrictMode.ThreadPolicy.Builder().permitAll().build()
    /**
     * All seven labels are reset whatever their visibility, so the previous highlight is cleared
     * no matter which tiers are shown or which page was active before.
     */
    private fun setDefaultColor(v:View){
        v.findViewById<TextView>(R.id.pay_g1).setBackgroundResource(R.drawable.round)
        v.findViewById<TextView>(R.id.pay_g1).setTextColor(resources.getColor(R.color.colorPrimary))
        v.findViewById<TextView>(R.id.pay_g2).setBackgroundResource(R.drawable.round)
        v.findViewById<TextView>(R.id.pay_g2).setTextColor(resources.getColor(R.color.colorPrimary))

        v.findViewById<TextView>(R.id.pay_d1).setBackgroundResource(R.drawable.round)
        v.findViewById<TextView>(R.id.pay_d1).setTextColor(resources.getColor(R.color.colorPrimary))
        v.findViewById<TextView>(R.id.pay_d2).setBackgroundResource(R.drawable.round)
        v.findViewById<TextView>(R.id.pay_d2).setTextColor(resources.getColor(R.color.colorPrimary))

        v.findViewById<TextView>(R.id.pay_p1).setBackgroundResource(R.drawable.round)
        v.findViewById<TextView>(R.id.pay_p1).setTextColor(resources.getColor(R.color.colorPrimary))
        v.findViewById<TextView>(R.id.pay_p2).setBackgroundResource(R.drawable.round)
        v.findViewById<TextView>(R.id.pay_p2).setTextColor(resources.getColor(R.color.colorPrimary))

        v.findViewById<TextView>(R.id.pay_tm).setBackgroundResource(R.drawable.round)
        v.findViewById<TextView>(R.id.pay_tm).setTextColor(resources.getColor(R.color.colorPrimary))
    }
}
