package com.daldenia.calculator

import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

/**
 * Activity for the crossover-two screen, with a toolbar and a back button.
 */

class CrossoverTwoActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_crossover_two)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        // This must run before setupActionBar, or getSupportActionBar() returns null and no back
        // button appears.
        setSupportActionBar(toolbar)

        // Show backward button
        setupActionBar()
    }


    /**
     * Set up the support action bar, if it is available.
     */
    private fun setupActionBar() {
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeButtonEnabled(true)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        // The up arrow just finishes this activity, returning to whatever screen is beneath it.
        if (id == android.R.id.home) {
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

}
