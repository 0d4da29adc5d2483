/*
 * Builds one ViewPager page per card_payment in list. Each page shows the title, months, a numbers
 * line, the discounted price, the full price struck through and a percentage off. instantiateItem
 * inflates a fresh page, adds it to the container and returns the view itself as the page key.
 * isViewFromObject matches that key by identity, and destroyItem removes the same view.
 */
package com.welneno.connect.adapters

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import com.welneno.connect.R
import com.welneno.connect.services.Model.card_payment
import com.welneno.connect.services.Model.payment_calc

import java.util.ArrayList

class PayAdapter(private val list: ArrayList<card_payment>, private val context: Context): PagerAdapter() {
    private var layoutInflater: LayoutInflater? = null

    override fun isViewFromObject(v: View, `object`: Any): Boolean {
        return v === `object`
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater!!.inflate(R.layout.adapter_payment, container, false)
        val current_card = list.get(position)
        val resources = context.resources

        val struck_off_amount = view.findViewById<TextView>(R.id.pay_off_amount)
        struck_off_amount.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
        val title = view.findViewById<TextView>(R.id.pay_title)
        title.setText(current_card.title)
        val months = view.findViewById<TextView>(R.id.pay_months)
        months.setText(resources.getString(R.string.months, current_card.months))

        // Only per from this result is shown on the page; for amount 2000 and offamount 1500 the
        // paid share is 75, so per is 25.
        val calc = numCalc(current_card.amount, current_card.offamount)
        val numbers = view.findViewById<TextView>(R.id.details_line_3)
        numbers.setText(resources.getString(R.string.pay_details_3a,current_card.numbers))

        val amount = view.findViewById<TextView>(R.id.pay_amount)
        // pay_amount gets offamount while pay_off_amount gets amount, so the struck-through text
        // is the full price.
        amount.setText(resources.getString(R.string.amount,current_card.offamount))
        val off_amount = view.findViewById<TextView>(R.id.pay_off_amount)
        off_amount.setText(resources.getString(R.string.amount,current_card.amount))
        val percent = view.findViewById<TextView>(R.id.pay_per)
        percent.setText("${calc.per}% off")
        container.addView(view, 0)


        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    /**
     * Every step uses integer division, so fractions are dropped. For offamount 1500, tenspercent
     * is 15, razor is 7 (750 / 100), and the other two values are 1425 and 75. An amount of zero
     * throws ArithmeticException.
     */
    fun numCalc (amount: Int, offamount: Int): payment_calc {
        val tenspercent = offamount / 100
        val razor = (tenspercent * 50) / 100
        val paidpercent = (offamount * 100) / amount
        val per = 100 - paidpercent
        return payment_calc(razor, tenspercent * 95, tenspercent * 5, per)
    }
}
