/*
 * Feeds a ListView from a list of EggItem, each row showing the egg's image, quantity and cost;
 * getItem and getItemId simply use the position.
 */
package com.example.myapplication.warehouse

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import coil.api.load
import com.many.hennery.R

class EggAdapter(
    context: Context,
    private val items: ArrayList<EggItem>
) : BaseAdapter() {

    private val inflater: LayoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getCount(): Int = this.items.size

    override fun getItem(position: Int): Any = this.items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Reuses the row the ListView hands back; every field is set again below, so nothing from
        // the earlier item shows.
        val view = convertView ?: this.inflater.inflate(R.layout.item_egg, parent, false)
        val item = this.items[position]
        // Coil's load is started on every bind, so a recycled row requests the new item's image.
        view.findViewById<ImageView>(R.id.img_egg).load(item.eggImg)
        view.findViewById<TextView>(R.id.txt_egg_quantity).text = item.quantity
        view.findViewById<TextView>(R.id.txt_egg_cost).text = item.cost
        return view
    }
}
