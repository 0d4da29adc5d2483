/*
 * Builds a search form of searchable spinners and checkboxes, then starts RegularSearchActivity
 * with the chosen filters as intent extras. Most spinners are filled at once from fixed lists in
 * Data. Religion and caste wait for an asynchronous business fetch keyed by the domain id saved in
 * shared preferences. getReligionList turns that record into the religion spinner's entries, and
 * getCasteList maps a religion spinner position back through the same list to one comma-separated
 * caste field. Both functions must build the religion list in the same order, or positions would
 * point at the wrong caste field.
 */
package com.welneno.connect.ui.search

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.StrictMode
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.welneno.connect.R
import com.welneno.connect.services.Data
import com.welneno.connect.services.Model
import com.welneno.connect.services.Model.list
import com.toptoche.searchablespinnerlibrary.SearchableSpinner
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RegularSearchFragment : Fragment() {
    private var id: String? = null
    private lateinit var domainid: String
    /**
     * A policy that allows everything, so installing it in onCreateView lifts all StrictMode
     * thread checks for the calling thread.
     */
    val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
    /**
     * Set only in onResponse after a successful, non-null reply. Reading it earlier throws, but
     * its only reader is the religion listener, which is attached after it is assigned.
     */
    private lateinit var buss: Model.list

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {

        // With a null root, layout params on the layout's top view are not applied from any parent
        // here.
        val v= inflater.inflate(R.layout.fragment_regular_search, null)
        // Permits network use on the main thread; the business data below comes asynchronously
        StrictMode.setThreadPolicy(policy)

        //           Get the sharedpreference from loggedin credintials
        val sharedPreferences: SharedPreferences = requireActivity().getSharedPreferences("WELNENO_INFO", Context.MODE_PRIVATE)
        // getString returns the given default when the key is absent, so the !! only turns the
        // platform type into a non-null String.
        id = sharedPreferences.getString("id", "")!!
        domainid=sharedPreferences.getString("domainid", "")!!

        //business data
        val busdata = Model.business_data(domainid)
        // Only builds the call; the request is sent by enqueue further down, after the age
        // spinners are set up.
        val callBusines = Model.welnenoApiServices.getBusiness(busdata)

        // Age spinner******************************************************************************
        val ageadapter: ArrayAdapter<String> = ArrayAdapter<String>(
                v.context, android.R.layout.simple_spinner_item, Data.agelist)
        ageadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // attaching data adapter to spinner
        val AgeFrom_spinner = v.findViewById<SearchableSpinner>(R.id.age_from)
        AgeFrom_spinner.adapter = ageadapter
        val AgeTo_spinner = v.findViewById<SearchableSpinner>(R.id.age_to)
        // Both age spinners share one adapter, so they always offer the same entries.
        AgeTo_spinner.adapter = ageadapter

        // The religions and their castes are filled in when the business arrives.
        callBusines.enqueue(object : Callback<list> {
            override fun onResponse(call: Call<list>, response: Response<list>) {
                // A non-2xx status or an empty body both lead to the failure toast, and the
                // religion and caste spinners keep whatever adapters the layout gave them.
                if (response.isSuccessful && response.body() != null) {
                    buss = response.body()!!
                    val religionList = getReligionList(buss)
                    val religionadapter: ArrayAdapter<String> = ArrayAdapter<String>(
                            v.context, android.R.layout.simple_spinner_item, religionList)
                    // The caste spinner starts with no entries; it is filled only when the
                    // religion listener reports a selection.
                    val casteadapter: ArrayAdapter<String> = ArrayAdapter<String>(
                            v.context, android.R.layout.simple_spinner_item, arrayListOf())

                    religionadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    // attaching data adapter to spinner
                    val Religion_spinner = v.findViewById<SearchableSpinner>(R.id.religion_select)
                    Religion_spinner.adapter = religionadapter
                    casteadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    val Caste_spinner = v.findViewById<SearchableSpinner>(R.id.caste_select)
                    Caste_spinner.adapter=casteadapter
                    Religion_spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(adapterView: AdapterView<*>, view: View?, i: Int, l: Long) {
                            // i is a position in the religion spinner. getCasteList rebuilds the
                            // religion list from the same buss, so the position lines up. For
                            // example, if only the Hindu and Christian fields match, the list is
                            // [Hindu, Christian], and position 1 selects ccaste.
                            val casteList = getCasteList(buss, i)
                            // A fresh adapter replaces the old one on every religion change, so
                            // castes from the previous religion never linger.
                            val casteadapter: ArrayAdapter<String> = ArrayAdapter<String>(
                                    v.context, android.R.layout.simple_spinner_item, casteList)
                            casteadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                            val Caste_spinner = v.findViewById<SearchableSpinner>(R.id.caste_select)
                            Caste_spinner.adapter=casteadapter
                        }

                        override fun onNothingSelected(adapterView: AdapterView<*>) {

                        }
                    }
                } else {
                    Toast.makeText(v.context, "Failed to fetch", Toast.LENGTH_LONG).show()
                }
            }

            // Called for transport errors or when the reply can't be converted; the toast shows
            // the throwable's toString.
            override fun onFailure(call: Call<list>, t: Throwable) {
                Toast.makeText(v.context, "Error Occured $t", Toast.LENGTH_LONG).show()
            }
        })

        val Mtongeadapter: ArrayAdapter<String> = ArrayAdapter<String>(
                v.context, android.R.layout.simple_spinner_item, Data.lang)
        val simpleSpnMTong = v.findViewById<SearchableSpinner>(R.id.mtongue_select)
        Mtongeadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        simpleSpnMTong.adapter = Mtongeadapter
        // Country los in Spinner******************************************************************************
        val countryadapter: ArrayAdapter<String> = ArrayAdapter<String>(
                v.context, android.R.layout.simple_spinner_item, Data.country)
        countryadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // attaching data adapter to spinner
        val Country_spinner = v.findViewById<SearchableSpinner>(R.id.country_living_select)
        Country_spinner.adapter = countryadapter
        // Education Spinner******************************************************************************
        val eduadapter: ArrayAdapter<String> = ArrayAdapter<String>(
                v.context, android.R.layout.simple_spinner_item, Data.education)
        eduadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // attaching data adapter to spinner
        val edu_spinner = v.findViewById<SearchableSpinner>(R.id.education_select)
        edu_spinner.adapter = eduadapter

        // "Any" is put in front of Data.dosham, so each dosham's position is one higher than its
        // index in Data.dosham.
        val doshamAdapter: ArrayAdapter<String> = ArrayAdapter<String>(v.context,
                android.R.layout.simple_spinner_item, arrayOf("Any")+Data.dosham)
        // Dosham Spinner****************************************************
        val doshamspinner = v.findViewById<SearchableSpinner>(R.id.dosham_select)
        doshamAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        doshamspinner.adapter = doshamAdapter

        //height Spinner******************************************************************************
        val heightadapter: ArrayAdapter<String> = ArrayAdapter<String>(
                v.context, android.R.layout.simple_spinner_item, Data.heightname)
        heightadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // attaching data adapter to spinner
        val height_from = v.findViewById<SearchableSpinner>(R.id.height_from)
        height_from.adapter = heightadapter
        val height_to = v.findViewById<SearchableSpinner>(R.id.height_to)
        // Height spinners also share one adapter and show the labels from Data.heightname.
        height_to.adapter = heightadapter

        // star Spinner******************************************************************************
        val staradapter: ArrayAdapter<String> = ArrayAdapter<String>(
                v.context, android.R.layout.simple_spinner_item, Data.star)
        // attaching data adapter to spinner
        val star_spinner = v.findViewById<SearchableSpinner>(R.id.star_select)
        staradapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        star_spinner.adapter = staradapter


        val searchbutton: Button = v.findViewById(R.id.search_button)
        searchbutton.setOnClickListener(object : View.OnClickListener {

            override fun onClick(p0: View?) {
                // Grows by copying on each +=, in checkbox order 1 to 4; it stays empty when none
                // are checked.
                var marital = arrayOf<String>()
                if (v.findViewById<CheckBox>(R.id.mstatus_checkbox1).isChecked) {
                    marital += v.findViewById<CheckBox>(R.id.mstatus_checkbox1).text.toString()
                }
                if (v.findViewById<CheckBox>(R.id.mstatus_checkbox2).isChecked) {
                    marital += v.findViewById<CheckBox>(R.id.mstatus_checkbox2).text.toString()
                }
                if (v.findViewById<CheckBox>(R.id.mstatus_checkbox3).isChecked) {
                    marital += v.findViewById<CheckBox>(R.id.mstatus_checkbox3).text.toString()
                }
                if (v.findViewById<CheckBox>(R.id.mstatus_checkbox4).isChecked) {
                    marital += v.findViewById<CheckBox>(R.id.mstatus_checkbox4).text.toString()
                }
                // The age entries are later parsed with toInt, so they must be plain integer
                // strings.
                val agef = v.findViewById<SearchableSpinner>(R.id.age_from).selectedItem.toString()

                val aget = v.findViewById<SearchableSpinner>(R.id.age_to).selectedItem.toString()

                val religion = v.findViewById<SearchableSpinner>(R.id.religion_select).selectedItem.toString()

                val caste = v.findViewById<SearchableSpinner>(R.id.caste_select).selectedItem.toString()

                val mthougue = v.findViewById<SearchableSpinner>(R.id.mtongue_select).selectedItem.toString()

                val countryliving = v.findViewById<SearchableSpinner>(R.id.country_living_select).selectedItem.toString()

                val education = v.findViewById<SearchableSpinner>(R.id.education_select).selectedItem.toString()

                val dosham = v.findViewById<SearchableSpinner>(R.id.dosham_select).selectedItem.toString()

                // The height is looked up by position in the parallel Data.heightvalue, so the
                // extra carries the value, not the label shown. Position 3 in Data.heightname
                // reads Data.heightvalue[3], so both lists must have the same order and length.
                val height_from = Data.heightvalue[v.findViewById<SearchableSpinner>(R.id.height_from).selectedItemPosition]

                val height_to = Data.heightvalue[v.findViewById<SearchableSpinner>(R.id.height_to).selectedItemPosition]

                val star = v.findViewById<SearchableSpinner>(R.id.star_select).selectedItem.toString()

                val intent = Intent(v.context, RegularSearchActivity::class.java)
                // Marital status goes in as a String array extra; the other choices are single
                // strings or ints. The key names are spelled exactly as here, including mtougue
                // and country_livingin.
                intent.putExtra("marital", marital)
                intent.putExtra("religion", religion)
                intent.putExtra("caste", caste)
                // Parsing happens only at click time, so a bad age entry fails here and not while
                // the spinners are being built.
                intent.putExtra("minage", agef.toInt())
                intent.putExtra("maxage", aget.toInt())
                intent.putExtra("mtougue", mthougue)
                intent.putExtra("country_livingin", countryliving)
                intent.putExtra("education", education)
                intent.putExtra("dosham", dosham)
                intent.putExtra("height_from", height_from)
                intent.putExtra("height_to", height_to)
                intent.putExtra("star", star)
                // The form fragment stays in place; the results are shown in a separate activity.
                startActivity(intent)
            }
        })

        return v
    }
    /**
     * A religion is added only when its field holds exactly the display name written here, so a
     * field that is null or spelled differently leaves that religion out. The order is always
     * Hindu, Muslim, Christian, Kerala Christian, Sikh, Jain, Buddhist, and the list is empty when
     * nothing matches.
     */
    private fun getReligionList(currentList: list): Array<String> {
        var religionArrayList = ArrayList<String>()
        if(currentList.hindu == "Hindu"){
            religionArrayList.add("Hindu")
        }
        if(currentList.muslim == "Muslim"){
            religionArrayList.add("Muslim")
        }
        if(currentList.christian == "Christian"){
            religionArrayList.add("Christian")
        }
        if(currentList.kchristian == "Kerala Christian"){
            religionArrayList.add("Kerala Christian")
        }
        if(currentList.sikh == "Sikh"){
            religionArrayList.add("Sikh")
        }
        if(currentList.jain == "Jain"){
            religionArrayList.add("Jain")
        }
        if(currentList.buddhist == "Buddhist"){
            religionArrayList.add("Buddhist")
        }
        return religionArrayList.toTypedArray<String>()
    }
    private fun getCasteList(currentList: list, selectedItemIndex : Int): Array<String> {
        // selectedItemIndex must be inside the rebuilt list; because the list comes from the same
        // record the spinner was filled from, spinner positions stay in range.
        var religion = getReligionList(currentList)[selectedItemIndex]
        // This starting value is always replaced, because every name getReligionList can return
        // has its own branch below.
        var casteString = currentList.hcaste
        if(religion == "Hindu"){
            casteString = currentList.hcaste
        }
        if(religion == "Muslim"){
            casteString = currentList.mcaste
        }
        if(religion == "Christian"){
            casteString = currentList.ccaste
        }
        if(religion == "Kerala Christian"){
            casteString = currentList.kcaste
        }
        if(religion == "Sikh"){
            casteString = currentList.scaste
        }
        if(religion == "Jain"){
            casteString = currentList.jcaste
        }
        if(religion == "Buddhist"){
            casteString = currentList.bcaste
        }
        // Entries are split on bare commas without trimming, so "A, B" gives "A" and " B", and an
        // empty field gives a single empty entry.
        return casteString.split(",").toTypedArray()
    }


}
