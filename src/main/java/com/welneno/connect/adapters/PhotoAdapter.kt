/*
 * Builds one ViewPager page per image URL in list by inflating adapter_photo and letting Picasso
 * load the URL into its ImageView. The inflated view is added to the container and also returned
 * as the page key, so isViewFromObject compares by identity and destroyItem removes that same
 * view.
 */
package com.welneno.connect.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import com.welneno.connect.R
import com.squareup.picasso.Picasso

import java.util.ArrayList

class PhotoAdapter(private val list: ArrayList<String>, private val context: Context): PagerAdapter() {
    private var layoutInflater: LayoutInflater? = null

    override fun isViewFromObject(v: View, `object`: Any): Boolean {
        return v === `object`
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater!!.inflate(R.layout.adapter_photo, container, false)
        val photo_url = list.get(position)

        val img = view.findViewById<ImageView>(R.id.photo_content)
        // The image load finishes asynchronously, after instantiateItem has already returned the
        // page.
        Picasso.get().load(photo_url).into(img)
        container.addView(view, 0)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
