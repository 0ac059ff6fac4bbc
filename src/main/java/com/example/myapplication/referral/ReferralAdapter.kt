/*
 * Supplies a list of Referral entries to an AdapterView. It inflates item_referal rows or reuses
 * recycled ones, then fills in level, name, fill-up and last-active text. Tapping a row shows a
 * toast made of a string resource followed by the row's name and last-active text.
 */
package com.example.myapplication.referral

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import android.widget.Toast
import com.many.hennery.R

class ReferralAdapter(
    private val context: Context,
    private val items: ArrayList<Referral>
) : BaseAdapter() {

    private val inflater: LayoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getCount(): Int = this.items.size

    override fun getItem(position: Int): Any = this.items[position]

    /**
     * Positions double as ids, so an id stops matching its entry once the list changes.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        var view = convertView

        if (view == null) {
            view = this.inflater.inflate(R.layout.item_referal, parent, false)
        }

        // The listener is set again on every bind. It reads the texts from the tapped view, so
        // they match whatever entry the row shows at that moment.
        view?.setOnClickListener { v ->
            val referalName = v.findViewById<TextView?>(R.id.txtReferalName)
            val referalLastActive = v.findViewById<TextView?>(R.id.txtReferalLastActive)

            // If either TextView is missing from the layout, the ?. call yields null and the word
            // "null" appears in the message.
            Toast.makeText(
                this.context,
                context.getString(R.string.app_referal_last_activity) + " " + referalName?.text + " " + referalLastActive?.text,
                Toast.LENGTH_LONG
            ).show()
        }

        val item = this.getEntry(position)
        if (item != null && view != null) {
            val referalLvl = view.findViewById<TextView>(R.id.txtReferalLevel)
            referalLvl.text = item.level

            val referalName = view.findViewById<TextView>(R.id.txtReferalName)
            referalName.text = item.name

            val referalFillup = view.findViewById<TextView>(R.id.txtReferalFillup)
            referalFillup.text = item.fillup

            val lastActivePtr = view.findViewById<TextView>(R.id.txtReferalLastActive)
            lastActivePtr.text = item.lastActive
        } else {
            return null
        }

        return view
    }

    /**
     * A null entry makes getView return null instead of a row.
     */
    private fun getEntry(i: Int): Referral? = this.getItem(i) as Referral?
}
