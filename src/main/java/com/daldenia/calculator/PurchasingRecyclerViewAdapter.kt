/*
 * Feeds the purchase list. Each PurchaseList row is inflated from purchase_list_row, and its
 * header and text are copied into the holder's two TextViews. A tap on a row passes that row's
 * holder to the RecyclerViewAdapterListener, which decides what the tap does.
 */
package com.daldenia.calculator

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

/**
 * Binds PurchaseList rows and tells its listener which row was tapped.
 */
class PurchasingRecyclerViewAdapter(
    private val purchaseList: List<PurchaseList>,
    private val listener: RecyclerViewAdapterListener
) : RecyclerView.Adapter<PurchasingRecyclerViewAdapter.ViewHolder>() {

    interface RecyclerViewAdapterListener {
        fun recyclerViewListener(holder: ViewHolder)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val header: TextView = view.findViewById(R.id.purchaseHeader)
        val text: TextView = view.findViewById(R.id.purchaseText)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.purchase_list_row, parent, false)
        val holder = ViewHolder(view)
        // The click listener is attached once for each created view and keeps that view's holder,
        // so a recycled view reports, through the same holder, whichever row it is currently bound
        // to.
        view.setOnClickListener { listener.recyclerViewListener(holder) }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.header.text = purchaseList[position].header
        holder.text.text = purchaseList[position].text
    }

    override fun getItemCount(): Int = purchaseList.size
}
