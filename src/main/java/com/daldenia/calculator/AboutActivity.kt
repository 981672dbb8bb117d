/*
 * Shows the activity_about layout, and everything the screen displays comes from that layout
 * resource.
 */
package com.daldenia.calculator

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Shows AboutActivityFragment.
 */
class AboutActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
    }
}
