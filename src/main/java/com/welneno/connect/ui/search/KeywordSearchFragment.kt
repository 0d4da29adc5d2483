/*
 * Reads a keyword from the text field when the search button is tapped and hands it to
 * KeywordSearchActivity under the "keyword" extra, where it becomes the first search request;
 * blank input only shows a toast.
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

class KeywordSearchFragment : Fragment() {
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_keyword_search, null)

        view.findViewById<Button>(R.id.keyword_search_button).setOnClickListener() {
            val search = view.findViewById<EditText>(R.id.search_keyword)
            val keyword = search.text.toString()
            if (keyword.isBlank()) {
                Toast.makeText(view.context, "Please Enter Keyword", Toast.LENGTH_LONG).show()
            } else {
                val intent = Intent(view.context, KeywordSearchActivity::class.java);
                // The extra name must match the "keyword" key that KeywordSearchActivity reads in
                // onCreate, or that screen falls back to an empty keyword.
                intent.putExtra("keyword", keyword)
                startActivity(intent)
            }
        }

        return view
    }
}
