package com.daldenia.calculator

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

class LoadActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_load)

        //create toolbar and set it as ActionBar
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        // Must come before setupActionBar, otherwise supportActionBar is null and no Up button is
        // shown.
        setSupportActionBar(toolbar)

        setupActionBar()
    }

    /**
     * Set up the Up button in the action bar, if there is one.
     */
    private fun setupActionBar() {
        val actionBar = supportActionBar
        if (actionBar != null) {

            // Show the Up button in the action bar.
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeButtonEnabled(true)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            // This ID represents the Home or Up button. In the case of this
            // activity, the Up button is shown.
            this.finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

}
