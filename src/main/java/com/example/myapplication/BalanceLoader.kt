/*
 * Fetches a JSON object over HTTP and turns it into a description line followed by one label/value
 * row per entry of its "data" array, appended to a LinearLayout the caller supplies. load only
 * connects the request to buildRows through the response callback, so buildRows receives the
 * parsed object together with the same activity, container and progress bar. buildRows hides the
 * progress bar after it has added every row. showSnackbar is a separate helper that shows a
 * message and keeps error messages on screen until the user dismisses them.
 */
package com.example.myapplication

import android.app.Activity
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.html.HttpRequest
import app.html.JsonResponseCallback
import com.google.android.material.snackbar.Snackbar
import com.many.hennery.R
import org.json.JSONObject

object BalanceLoader {

    fun load(activity: Activity, container: LinearLayout, progressBar: ProgressBar) {
        // The callback passes its JSONObject straight to buildRows with the arguments given to
        // load.
        HttpRequest(activity, "https://api.example/s29", object : JsonResponseCallback {
            override fun onResponse(response: JSONObject) {
                buildRows(response, activity, container, progressBar)
            }
        }, null, null)
    }

    /**
     * Appends to the container without clearing it, so a second call adds a second description and
     * a second set of rows. If "data" or "description" is missing, or an entry lacks "name" or
     * "value", org.json throws JSONException and the progress bar stays visible.
     */
    fun buildRows(response: JSONObject, activity: Activity, container: LinearLayout, progressBar: ProgressBar?) {
        val data = response.getJSONArray("data")
        val scale = activity.resources.displayMetrics.density
        // Converts dp to pixels with rounding. At density 2.0, 8 dp gives 16.5, which truncates to
        // 16 px, and 2 dp gives 4.5, which truncates to 4 px.
        val leftRightPadding = (8 * scale + 0.5f).toInt()
        val topBottomPadding = (2 * scale + 0.5f).toInt()

        val txtDescription = TextView(activity)
        txtDescription.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        txtDescription.setPadding(topBottomPadding, topBottomPadding, topBottomPadding, topBottomPadding)
        txtDescription.text = response.getString("description")
        container.addView(txtDescription)

        for (i in 0 until data.length()) {
            val item = data.getJSONObject(i)

            val row = LinearLayout(activity)
            row.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            row.orientation = LinearLayout.HORIZONTAL
            row.setPadding(topBottomPadding, topBottomPadding, topBottomPadding, topBottomPadding)
            row.gravity = Gravity.CENTER

            val txtLabel = TextView(activity)
            // A zero width with weights 55 and 45 splits the row's width between label and value
            // in a 55:45 ratio.
            txtLabel.layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 55f)
            txtLabel.background = ContextCompat.getDrawable(activity, R.drawable.balance_bordershape_left)
            txtLabel.setPadding(leftRightPadding, leftRightPadding, leftRightPadding, leftRightPadding)
            txtLabel.setTypeface(null, Typeface.BOLD)
            txtLabel.gravity = Gravity.START
            txtLabel.text = item.getString("name")

            val txtValue = TextView(activity)
            txtValue.layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 45f)
            txtValue.background = ContextCompat.getDrawable(activity, R.drawable.shape_silver)
            txtValue.setPadding(leftRightPadding, leftRightPadding, leftRightPadding, leftRightPadding)
            txtValue.setTypeface(null, Typeface.BOLD)
            txtValue.textSize = 16f
            txtValue.setTextColor(ContextCompat.getColor(activity, R.color.white))
            txtValue.gravity = Gravity.CENTER
            txtValue.text = item.getString("value")

            row.addView(txtLabel)
            row.addView(txtValue)

            container.addView(row)
        }

        // This step is skipped when progressBar is null, and it runs only after the loop has added
        // every row.
        progressBar?.visibility = View.GONE
    }

    fun showSnackbar(view: View, message: String, isError: Boolean) {
        // Errors use LENGTH_INDEFINITE, so they never time out, and get an OK action that
        // dismisses them; other messages use LENGTH_LONG.
        val duration = if (isError) Snackbar.LENGTH_INDEFINITE else Snackbar.LENGTH_LONG
        val snack = Snackbar.make(view, message, duration)

        val snackText = snack.view.findViewById<TextView>(R.id.snackbar_text)
        // Lets long messages wrap over as many as five lines.
        snackText.maxLines = 5

        if (isError) {
            snack.setAction("OK") { snack.dismiss() }
        }

        snack.show()
    }
}
