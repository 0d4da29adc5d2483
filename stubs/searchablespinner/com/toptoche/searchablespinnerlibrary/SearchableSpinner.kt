// Stand-in written for this project: the searchable-spinner library the app was written against
// is served by no package registry, so this plain Spinner takes its place. It keeps the class name
// used in the layouts and the one extra member the app calls (setTitle); it has no search dialog.
package com.toptoche.searchablespinnerlibrary

import android.content.Context
import android.util.AttributeSet
import android.widget.Spinner

class SearchableSpinner(context: Context, attrs: AttributeSet?) : Spinner(context, attrs) {

    /** The title of the selection list; a plain Spinner shows it as its prompt. */
    fun setTitle(strTitle: String) {
        prompt = strTitle
    }
}
