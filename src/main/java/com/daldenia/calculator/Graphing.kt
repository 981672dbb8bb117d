/*
 * Hosts the graphing screen by placing a new GraphingFragment in the container when the activity
 * first starts.
 */
package com.daldenia.calculator

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.daldenia.calculator.ui.graphing.GraphingFragment

class Graphing : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.graphing_activity)
        // After recreation the fragment manager restores the fragment already there, so a new
        // instance is added only on a fresh start.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.container, GraphingFragment.newInstance())
                    .commitNow()
        }
    }
}
