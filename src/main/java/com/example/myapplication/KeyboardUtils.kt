/*
 * Hides the soft keyboard by passing a window token to InputMethodManager; the token comes from an
 * activity's focused view or from a fragment's root view.
 */
package com.example.myapplication

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment

object KeyboardUtils {

    fun hideKeyboard(activity: Activity) {
        // Falls back to a fresh view when nothing has focus
        val view = activity.currentFocus ?: View(activity)
        hideSoftInput(activity, view)
    }

    fun hideSoftInput(context: Context, view: View) {
        val imm = context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Does nothing if the fragment has no view yet or is not attached to an activity.
     */
    fun hideKeyboardFragment(fragment: Fragment) {
        fragment.view?.let { view ->
            fragment.activity?.let { act ->
                hideSoftInput(act, view)
            }
        }
    }
}
