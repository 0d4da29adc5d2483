/*
 * Binds an array of profile records to RecyclerView cards. onBindViewHolder passes each record and
 * its position to setData, which fills the views and stores both values in the holder. The click
 * listeners, registered once in the holder's init, read those stored values when tapped. addAll
 * swaps in a longer array and redraws all cards.
 */
package com.welneno.connect.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welneno.connect.services.AmbryServiceBuilder
import com.welneno.connect.R
import com.welneno.connect.activities.PhotoViewerActivity
import com.welneno.connect.activities.ProfileViewActivity
import com.welneno.connect.services.Model.profile
import com.squareup.picasso.Picasso

import java.text.SimpleDateFormat
import java.util.Calendar

class ProfileCardAdapter(val context: Context, var allvalues: Array<profile>): RecyclerView.Adapter<ProfileCardAdapter.MyViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.adapter_profile_card, parent, false)
        return MyViewHolder(v)
    }

    /**
     * A holder is reused across positions, so currentProfile and currentPosition hold whatever the
     * last setData call stored. Both listeners dereference currentProfile with !!, so they rely on
     * setData having run before any click.
     */
    inner class MyViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        var currentProfile: profile?=null
        var currentPosition: Int = 0

        init {
            itemView.findViewById<LinearLayout>(R.id.l2).setOnClickListener({
                val intent = Intent(context, ProfileViewActivity::class.java)
                // The position is sent twice, under Intent.EXTRA_TEXT and under "position",
                // alongside the profile's id and mid.
                intent.putExtra(Intent.EXTRA_TEXT,currentPosition)
                intent.putExtra("id",currentProfile!!.id)
                intent.putExtra("mid",currentProfile!!.mid)
                intent.putExtra("position",currentPosition)
                context.startActivity(intent)
            })
            itemView.findViewById<ImageView>(R.id.img_id).setOnClickListener({
                // The photo viewer opens only for a non-blank imageurl whose status is accepted;
                // other taps do nothing.
                if (currentProfile!!.imageurl != "" && (currentProfile!!.imageurl.isNullOrBlank() == false)) {
                    if (currentProfile!!.imageurlstatus == "accepted")
                    {
                        val intent = Intent(context, PhotoViewerActivity::class.java)
                        intent.putExtra("img_url", currentProfile!!.imageurl)
                        intent.putExtra("mid", currentProfile!!.mid)
                        context.startActivity(intent)
                    }
                }
            })
        }

        fun setData(profile: profile, pos: Int){
            // Profiles without an accepted photo get a fixed image path on
            // AmbryServiceBuilder.URL: one path for gender "Male" and the other for any other
            // value, including null.
            val photo_url = if (profile.imageurlstatus == "accepted") profile.imageurl else if (profile.gender == "Male") AmbryServiceBuilder.URL + "/AAEAAQAAAAAAAAAAAAAAJGMxNDMwMzY5LTFjZGYtNDNmMy1hZjAzLWJhMjA5Yzg0YTk3Mg" else AmbryServiceBuilder.URL + "/AAEAAQAAAAAAAAAAAAAAJGVlYWE3NDZiLTk5ZTQtNDExNy05MDhjLTk1MTAxNDgzY2UwOA"
            val photo = itemView.findViewById<ImageView>(R.id.img_id)
            Picasso.get().load(photo_url).into(photo)

            itemView.findViewById<TextView>(R.id.txt_name).setText(profile.fullname)
            itemView.findViewById<TextView>(R.id.txt_mid).setText(profile.mid)
            itemView.findViewById<TextView>(R.id.txt_age).setText(getAge(profile.dob) + " Yrs")
            itemView.findViewById<TextView>(R.id.txt_religion).setText(profile.religion)
            itemView.findViewById<TextView>(R.id.txt_caste).setText(profile.caste)
            itemView.findViewById<TextView>(R.id.txt_address).setText(profile.residing_city + ", "+ profile.residing_state+ ", "+profile.country_livingin)
            itemView.findViewById<TextView>(R.id.txt_business_title).setText(profile.title)

            this.currentProfile = profile
            this.currentPosition = pos
        }
    }
    override fun getItemCount(): Int {
        return allvalues.size
    }
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.setData(allvalues[position], position)
    }
    /**
     * The pattern treats the trailing Z as literal text, so the time is read in the device's
     * default zone. A string that does not match makes parse throw ParseException.
     */
    fun getAge(dob_str: String): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
        var date = sdf.parse(dob_str);

        val dob: Calendar = Calendar.getInstance()
        val today: Calendar = Calendar.getInstance()

        dob.setTime(date)

        val year = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR)

        // && binds tighter than ||, so one year is taken off while this year's birthday is still
        // ahead. For someone born on the 15th, checked on the 10th of that same month with 34 raw
        // years, the result is 33.
        if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH) || today.get(Calendar.MONTH) == dob.get(Calendar.MONTH)
            && today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH)) {
            return (year - 1).toString()
        }

        return year.toString()
    }

    fun addAll(newvalue: Array<profile>) {
        // Arrays cannot grow, so += builds a new combined array and assigns it to allvalues;
        // notifyDataSetChanged then rebinds every visible card.
        allvalues += newvalue
        notifyDataSetChanged()
    }
}
