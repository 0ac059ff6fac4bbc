/*
 * Feeds a ListView from a list of PurchaseRow, one row per purchase showing its date and the days
 * left, with the list index as the row id.
 */
package com.example.myapplication.birds

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.many.hennery.R

class PurchaseAdapter(
    context: Context,
    private val items: ArrayList<PurchaseRow>
) : BaseAdapter() {

    private val inflater: LayoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getCount(): Int = this.items.size

    override fun getItem(position: Int): Any = this.items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled row gets both texts set again below, so nothing from its earlier purchase
        // stays.
        val view = convertView ?: this.inflater.inflate(R.layout.item_bird_purchase, parent, false)
        val item = this.items[position]
        view.findViewById<TextView>(R.id.txt_purchase_date).text = item.purchaseDate
        view.findViewById<TextView>(R.id.txt_purchase_dayleft).text = item.daysLeft
        return view
    }
}
