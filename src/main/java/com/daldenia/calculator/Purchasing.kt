/*
 * Hosts PurchasingFragment in R.id.container, adding the fragment only when the activity is first
 * created.
 */
package com.daldenia.calculator

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.daldenia.calculator.ui.purchasing.PurchasingFragment

class Purchasing : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.purchasing_activity)
        // After recreation the fragment manager brings back the existing fragment, which a second
        // replace would swap for a new one, and commitNow adds the fragment synchronously.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.container, PurchasingFragment.newInstance())
                    .commitNow()
        }
    }
}
