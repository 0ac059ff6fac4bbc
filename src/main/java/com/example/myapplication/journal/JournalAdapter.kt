/*
 * Supplies a list of Payout entries to an AdapterView. It inflates item_transfer_jurnal rows or
 * reuses recycled ones, fills in sum, type, date-time and description, and shows the description
 * as a toast when a row is tapped.
 */
package com.example.myapplication.journal

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import android.widget.Toast
import com.many.hennery.R

class JournalAdapter(
    private val context: Context,
    private val items: ArrayList<Payout>
) : BaseAdapter() {

    private val inflater: LayoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getCount(): Int = this.items.size

    /**
     * Throws IndexOutOfBoundsException when position is outside 0 until size.
     */
    override fun getItem(position: Int): Any = this.items[position]

    /**
     * Ids are positions, so an id points to a different entry after items are inserted or removed.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        var view = convertView

        if (view == null) {
            view = this.inflater.inflate(R.layout.item_transfer_jurnal, parent, false)
        }

        // The listener is set again on every bind and replaces the previous one. The toast reads
        // the description from the view at tap time, so a recycled row shows the text of its
        // current item.
        view?.setOnClickListener { v ->
            val jurnalDesc = v.findViewById<TextView>(R.id.txt_journal_description)
            Toast.makeText(this.context, jurnalDesc.text, Toast.LENGTH_LONG).show()
        }

        val item = this.getEntry(position)
        if (item != null && view != null) {
            val jurnalSum = view.findViewById<TextView>(R.id.txt_journal_sum)
            jurnalSum.text = item.sum

            val jurnalOp = view.findViewById<TextView>(R.id.txt_journal_type)
            jurnalOp.text = item.type

            val jurnalDatetime = view.findViewById<TextView>(R.id.txt_journal_datetime)
            jurnalDatetime.text = item.datetime

            val jurnalDesc = view.findViewById<TextView>(R.id.txt_journal_description)
            jurnalDesc.text = item.description
        } else {
            // Reached only when the entry is null, because inflation has already given view a
            // value.
            return null
        }

        return view
    }

    private fun getEntry(i: Int): Payout? = this.getItem(i) as Payout?
}
