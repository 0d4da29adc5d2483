/*
 * Reads a Matrimony id from the text field when the search button is tapped and, if it is not
 * blank, opens ProfileViewActivity with that id under the "mid" extra; otherwise it only shows a
 * toast.
 */
package com.welneno.connect.ui.search

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.welneno.connect.R
import com.welneno.connect.activities.ProfileViewActivity

class IdSearchFragment : Fragment() {
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_id_search, null)

        view.findViewById<Button>(R.id.id_search_button).setOnClickListener() {
            val search = view.findViewById<EditText>(R.id.search_id)
            val mid = search.text.toString()

            // isBlank also rejects input made only of spaces, so an entry of "   " counts as empty
            // and no screen is opened.
            if (mid.isBlank()) {
                Toast.makeText(view.context, "Please enter Matrimony id", Toast.LENGTH_LONG).show()
            } else {
                val intent = Intent(context, ProfileViewActivity::class.java);
                intent.putExtra("mid", mid)
                startActivity(intent)
            }
        }
        return view
    }
}
