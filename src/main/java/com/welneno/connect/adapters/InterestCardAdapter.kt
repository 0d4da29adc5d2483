/*
 * Shows interest cards for a list of profiles in a RecyclerView and lets the user open a profile
 * or its photo and accept or decline an interest. onBindViewHolder hands each profile and its
 * position to MyViewHolder.setData, which fills the text fields, loads a photo with Picasso and
 * uses the adapter's viewMode to pick which button and status rows show. The click listeners are
 * set once per holder in its init block and read currentProfile and currentPosition, which setData
 * refreshes on each bind, so a click acts on the profile last bound to that card. Accept and
 * decline send an interest_data through Model.welnenoApiServices and, on a successful response,
 * swap which button shows on that card.
 */
package com.welneno.connect.adapters

import android.content.Context
import android.content.Intent
import android.os.StrictMode
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.welneno.connect.R
import com.welneno.connect.activities.PhotoViewerActivity
import com.welneno.connect.activities.ProfileViewActivity
import com.welneno.connect.services.AmbryServiceBuilder
import com.welneno.connect.services.Model
import com.squareup.picasso.Picasso

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * allvalues is a var so that addAll can replace it with a longer array; id is sent as the second
 * field of every interest_data, next to the card's profile id.
 */
class InterestCardAdapter(val context: Context, var allvalues: Array<Model.profile>,viewMode:String,id:String) :
    RecyclerView.Adapter<InterestCardAdapter.MyViewHolder>() {
    /**
     * The constructor parameters are copied into properties because the inner holder reads them
     * through this@InterestCardAdapter after construction, which plain constructor parameters
     * would not allow.
     */
    val viewMode=viewMode
    /**
     * A permit-all policy turns off StrictMode checks on the thread that installs it. The accept
     * and decline listeners send their requests with enqueue(), so they do not rely on it.
     */
    val policy: StrictMode.ThreadPolicy = StrictMode.ThreadPolicy.Builder().permitAll().build()
    val id=id

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val inflater = LayoutInflater.from(context)
        // attachToRoot is false because the RecyclerView adds the row itself; passing parent still
        // gives the row its layout params.
        val view = inflater.inflate(R.layout.adapter_interest_card, parent, false)
        return MyViewHolder(view)
    }
    override fun getItemCount(): Int {
        return allvalues.size
    }
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.setData(allvalues[position],position)
    }
    /**
     * The pattern quotes 'Z', so it is matched as a literal letter and the time is read in the
     * device's default time zone. A string that does not match makes parse throw ParseException,
     * which is not caught here and so reaches onBindViewHolder.
     */
    fun getAge(dob_str:String): String {
        val birthdate: Date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").parse(dob_str)
        val now: Calendar = Calendar.getInstance()
        val dateofbirth: Calendar = Calendar.getInstance()
        dateofbirth.time = birthdate
        // A birthday (month and day) that falls later in the current year than today takes off
        // one year. For example, a June birthday 24 years ago, viewed in March, gives 24 - 1 = 23.
        var age: Int = now.get(Calendar.YEAR) - dateofbirth.get(Calendar.YEAR)
        // && binds tighter than ||, so the test reads as an earlier month, or the same month and
        // an earlier day. On the birthday itself neither holds and the full year difference is
        // kept.
        if (now.get(Calendar.MONTH) < dateofbirth.get(Calendar.MONTH) || now.get(Calendar.MONTH) == dateofbirth.get(Calendar.MONTH)
            && now.get(Calendar.DAY_OF_MONTH) < dateofbirth.get(Calendar.DAY_OF_MONTH))
            age -= 1
        return age.toString()
    }
    /**
     * += builds a new array with the new profiles after the old ones, with no check for
     * duplicates, and notifyDataSetChanged then rebinds every visible row.
     */
    fun addAll(newvalue: Array<Model.profile>) {
        allvalues += newvalue
        notifyDataSetChanged()
    }
    /**
     * inner gives the holder access to the adapter's context, policy, id and viewMode.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Stays null until the first setData call; every listener dereferences it with !!, so a
         * click before any bind would throw.
         */
        var currentProfile: Model.profile? = null
        var currentPosition: Int = 0

        init {
            // Runs on each holder creation, installing the permit-all policy on the thread that
            // creates holders.
            StrictMode.setThreadPolicy(policy)

            itemView.findViewById<LinearLayout>(R.id.l2).setOnClickListener(View.OnClickListener {
                val intent = Intent(context, ProfileViewActivity::class.java)
                // The position is put under both EXTRA_TEXT and "position", next to the profile's
                // id and mid.
                intent.putExtra(Intent.EXTRA_TEXT, currentPosition)
                intent.putExtra("id", currentProfile!!.id)
                intent.putExtra("mid", currentProfile!!.mid)
                intent.putExtra("position", currentPosition)
                context.startActivity(intent)
            })

            itemView.findViewById<ImageView>(R.id.img_id).setOnClickListener(View.OnClickListener {
                currentProfile!!.apply {
                    // The photo viewer opens only for a non-blank URL with status "accepted", the
                    // same case in which setData shows the real photo; any other click on the
                    // image does nothing.
                    if (imageurl != "" && !imageurl.isNullOrBlank() && imageurlstatus=="accepted"){
                        val intent=Intent(context,PhotoViewerActivity::class.java)
                        intent.putExtra("img_url",currentProfile!!.imageurl)
                        intent.putExtra("mid",currentProfile!!.mid)
                        context.startActivity(intent)
                    }
                }
            })

            // Once the server has taken it, accept is swapped for the decline button, so the other
            // choice stays available.
            itemView.findViewById<LinearLayout>(R.id.accept_button).setOnClickListener(View.OnClickListener {
                // The status string "accepted" tells the server which action this is; the decline
                // listener sends the same shape with "declined".
                val interest_data= Model.interest_data(currentProfile!!.id,this@InterestCardAdapter.id,"accepted")
                Model.welnenoApiServices.interestAction(interest_data).enqueue(object : Callback<Model.resetPwdRes> {
                    override fun onFailure(call: Call<Model.resetPwdRes>, t: Throwable) {
                        Toast.makeText(context, "Error Occured "+t.toString(), Toast.LENGTH_LONG).show()
                    }
                    // Retrofit runs this callback on the Android main thread, so the views can be
                    // changed here. The swap applies to this card's views, whatever profile the
                    // card shows when the response arrives.
                    override fun onResponse(call: Call<Model.resetPwdRes>, response: Response<Model.resetPwdRes>) {
                        if (response.isSuccessful) {
                            itemView.findViewById<LinearLayout>(R.id.accept_button).visibility=View.GONE
                            itemView.findViewById<LinearLayout>(R.id.decline_button).visibility=View.VISIBLE
                        } else {
                            // A non-2xx response leaves both buttons as they were and only shows a
                            // toast.
                            Toast.makeText(context, "Failed to fetch", Toast.LENGTH_LONG).show()
                        }
                    }
                })
            })

            // Mirrors the accept listener: after a successful decline the decline button hides and
            // accept shows.
            itemView.findViewById<LinearLayout>(R.id.decline_button).setOnClickListener(View.OnClickListener {
                val interest_data= Model.interest_data(currentProfile!!.id,this@InterestCardAdapter.id,"declined")
                Model.welnenoApiServices.interestAction(interest_data).enqueue(object : Callback<Model.resetPwdRes> {
                    override fun onFailure(call: Call<Model.resetPwdRes>, t: Throwable) {
                        Toast.makeText(context, "Error Occured "+t.toString(), Toast.LENGTH_LONG).show()
                    }
                    override fun onResponse(call: Call<Model.resetPwdRes>, response: Response<Model.resetPwdRes>) {
                        if (response.isSuccessful) {
                            itemView.findViewById<LinearLayout>(R.id.decline_button).visibility=View.GONE
                            itemView.findViewById<LinearLayout>(R.id.accept_button).visibility=View.VISIBLE
                        } else {
                            Toast.makeText(context, "Failed to fetch", Toast.LENGTH_LONG).show()
                        }
                    }
                })
            })


        }

        fun setData(currentProfile: Model.profile,pos:Int) {
            // Gender placeholder photo until the profile photo has been accepted
            val imgurl = if(currentProfile.imageurlstatus=="accepted"){
                currentProfile.imageurl
            } else{
                // Any gender other than exactly "Male" gets the second placeholder.
                if (currentProfile.gender=="Male"){
                    AmbryServiceBuilder.URL + "/AAEAAQAAAAAAAAAAAAAAJGMxNDMwMzY5LTFjZGYtNDNmMy1hZjAzLWJhMjA5Yzg0YTk3Mg"
                } else{
                    AmbryServiceBuilder.URL + "/AAEAAQAAAAAAAAAAAAAAJGVlYWE3NDZiLTk5ZTQtNDExNy05MDhjLTk1MTAxNDgzY2UwOA"
                }
            }
            val img_id = itemView.findViewById<ImageView>(R.id.img_id)
            // Picasso loads in the background; loading into a recycled ImageView replaces that
            // view's earlier request, so an old photo does not land on a rebound card.
            Picasso.get().load(imgurl).into(img_id)
            val txt_name = itemView.findViewById<TextView>(R.id.txt_name)
            txt_name.text = currentProfile.fullname
            val txt_mid = itemView.findViewById<TextView>(R.id.txt_mid)
            txt_mid.text = currentProfile.mid
            val txt_age = itemView.findViewById<TextView>(R.id.txt_age)
            // For example, a computed age of 23 shows as "23 Yrs".
            txt_age.text = getAge(currentProfile.dob) + " Yrs"
            val txt_religion = itemView.findViewById<TextView>(R.id.txt_religion)
            txt_religion.text = currentProfile.religion
            val txt_caste = itemView.findViewById<TextView>(R.id.txt_caste)
            txt_caste.text = currentProfile.caste
            val txt_address = itemView.findViewById<TextView>(R.id.txt_address)
            // The three place fields are joined with ", ", such as "City, State, Country".
            txt_address.text =
                currentProfile.residing_city + ", " + currentProfile.residing_state + ", " + currentProfile.country_livingin
            val interest_view_mode=itemView.findViewById<TextView>(R.id.interest_view_mode)
            interest_view_mode.visibility=View.GONE
            // Stored after the fields are filled so that the listeners set up in init act on this
            // profile.
            this.currentProfile = currentProfile
            currentPosition=pos

            // Each branch sets every visibility it relies on because a recycled card keeps
            // whatever the previous bind left. The three sent modes hide the inbox row, show the
            // sent row and show just one of its three status texts.
            if (this@InterestCardAdapter.viewMode=="sentPending"){
                itemView.findViewById<LinearLayout>(R.id.inbox_pending).visibility=View.GONE
                itemView.findViewById<LinearLayout>(R.id.sent).visibility=View.VISIBLE
                itemView.findViewById<TextView>(R.id.sent_pending_text).visibility=View.VISIBLE
                itemView.findViewById<TextView>(R.id.sent_accepted_text).visibility=View.GONE
                itemView.findViewById<TextView>(R.id.sent_declined_text).visibility=View.GONE

            }
            else if (this@InterestCardAdapter.viewMode=="sentAccepted") {
                itemView.findViewById<LinearLayout>(R.id.inbox_pending).visibility = View.GONE
                itemView.findViewById<LinearLayout>(R.id.sent).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.sent_pending_text).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.sent_accepted_text).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.sent_declined_text).visibility = View.GONE
            }

            else if (this@InterestCardAdapter.viewMode=="sentDeclined") {
                itemView.findViewById<LinearLayout>(R.id.inbox_pending).visibility = View.GONE
                itemView.findViewById<LinearLayout>(R.id.sent).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.sent_pending_text).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.sent_accepted_text).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.sent_declined_text).visibility = View.VISIBLE
            }
            else if (this@InterestCardAdapter.viewMode=="pending") {
                itemView.findViewById<LinearLayout>(R.id.inbox_pending).visibility = View.VISIBLE
                itemView.findViewById<LinearLayout>(R.id.accept_button).visibility=View.VISIBLE
                itemView.findViewById<LinearLayout>(R.id.decline_button).visibility=View.VISIBLE
                itemView.findViewById<LinearLayout>(R.id.sent).visibility=View.GONE

            }

            else if (this@InterestCardAdapter.viewMode=="accepted") {
                itemView.findViewById<LinearLayout>(R.id.inbox_pending).visibility = View.VISIBLE
                itemView.findViewById<LinearLayout>(R.id.accept_button).visibility=View.GONE
                itemView.findViewById<LinearLayout>(R.id.decline_button).visibility=View.VISIBLE
                itemView.findViewById<LinearLayout>(R.id.sent).visibility=View.GONE
            }
            else if (this@InterestCardAdapter.viewMode=="declined") {
                itemView.findViewById<LinearLayout>(R.id.inbox_pending).visibility = View.VISIBLE
                itemView.findViewById<LinearLayout>(R.id.decline_button).visibility=View.GONE
                itemView.findViewById<LinearLayout>(R.id.accept_button).visibility=View.VISIBLE
                itemView.findViewById<LinearLayout>(R.id.sent).visibility=View.GONE
            }

        }
    }
}
