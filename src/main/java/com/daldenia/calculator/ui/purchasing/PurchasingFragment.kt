/*
 * Shows a list of purchase options and starts a billing flow when one is tapped. onCreateView
 * pairs each header string with the entry at the same index of a second string array, builds the
 * rows, and hands them to PurchasingRecyclerViewAdapter with this fragment as the click listener.
 * The adapter calls back recyclerViewListener with the tapped holder. That holder's adapter
 * position picks a product id and SKU type for MainActivity.startPurchaseFlow, so the order of the
 * arrays must match the positions in the when block.
 */
package com.daldenia.calculator.ui.purchasing

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.billingclient.api.BillingClient
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.daldenia.calculator.MainActivity
import com.daldenia.calculator.PurchaseList
import com.daldenia.calculator.PurchasingRecyclerViewAdapter
import com.daldenia.calculator.R
import com.daldenia.calculator.SimpleDividerItemDecoration

class PurchasingFragment : Fragment(), PurchasingRecyclerViewAdapter.RecyclerViewAdapterListener {

    private val TAG = PurchasingFragment::class.java.simpleName
    private lateinit var viewModel: PurchasingViewModel
    private var mFirebaseRemoteConfig: FirebaseRemoteConfig? = null

    companion object {
        fun newInstance() = PurchasingFragment()
        /**
         * Shared by all instances and replaced each time onCreateView runs, so it refers to the
         * most recently inflated list.
         */
        internal var mRecycleView: RecyclerView? = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val view = inflater.inflate(R.layout.purchasing_fragment, container, false)

        mRecycleView = view.findViewById(R.id.purchasing)
        mRecycleView!!.layoutManager = LinearLayoutManager(MainActivity.context)
        mRecycleView!!.setHasFixedSize(true)

        val purchaseListListener = this

        val purchaseDataList = ArrayList<PurchaseList>()

        val purchaseHeaderValues = resources.getStringArray(R.array.purchase_list_header)
        val purchaseListValues = resources.getStringArray(R.array.purchase_list)

        for ((index, purchaseHeaderData) in purchaseHeaderValues.withIndex()) {

            Log.d(TAG, "index: $index" + "   purchaseHeaderValues size: " + purchaseHeaderValues.size)

            // Indexed by the header position, so purchase_list needs at least as many entries as
            // purchase_list_header or this throws.
            val purchaseListData = purchaseListValues[index]

            purchaseDataList.add(
                PurchaseList(
                    purchaseHeaderData,
                    purchaseListData
                )
            )
            // Drop the last item unless the premium purchase flag is set
            if (!MainActivity.premium_purchase_flag) {
                // Only the final row is removed, right after it is added. With six headers and the
                // flag unset, positions 0 to 4 remain and position 5 is never shown.
                if ((purchaseHeaderValues.size - 1) == index) {
                    purchaseDataList.removeAt(index)
                }
            }

        }
        val adapter = PurchasingRecyclerViewAdapter(purchaseDataList, purchaseListListener)
        // A new divider decoration is added every time the view is created.
        mRecycleView!!.addItemDecoration(SimpleDividerItemDecoration(resources))
        mRecycleView!!.adapter = adapter

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(PurchasingViewModel::class.java)
    }

    override fun recyclerViewListener(holder: PurchasingRecyclerViewAdapter.ViewHolder) {
        Log.d(TAG, "recyclerViewListener callback " + holder)
        // Positions follow the array order. A position outside 0 to 5 matches no branch and does
        // nothing.
        when (holder.getAdapterPosition()) {
            0 -> MainActivity.startPurchaseFlow("weekly_sub", BillingClient.SkuType.SUBS)
            1 -> MainActivity.startPurchaseFlow("monthly_sub", BillingClient.SkuType.SUBS)
            2 -> MainActivity.startPurchaseFlow("bi_yearly_sub", BillingClient.SkuType.SUBS)
            3 -> MainActivity.startPurchaseFlow("yearly_sub", BillingClient.SkuType.SUBS)
            4 -> MainActivity.startPurchaseFlow("donate", BillingClient.SkuType.SUBS)
            5 -> MainActivity.startPurchaseFlow("premium", BillingClient.SkuType.INAPP)
        }
    }
}
