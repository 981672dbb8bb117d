/*
 * Hosts LpadFragment in the container and shows an Up button in the action bar that closes this
 * activity.
 */
package com.daldenia.calculator

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.daldenia.calculator.ui.lpad.LpadFragment

class LPad : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lpad_activity)
        // On recreation the existing fragment is restored by the fragment manager, so a new one is
        // placed only on first creation.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.container, LpadFragment.newInstance())
                    .commitNow()
        }
        setupActionBar()
    }

    private fun setupActionBar() {
        val actionBar = supportActionBar
        // The theme may provide no action bar, in which case no Up button is set up.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeButtonEnabled(true)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // Up calls finish, which returns to the activity below this one instead of moving to a
        // declared parent.
        if (id == android.R.id.home) {
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)

    }

}
