package com.daldenia.calculator

import android.app.Activity
import android.preference.PreferenceManager

import androidx.appcompat.app.AlertDialog

/**
 * Shows the end-user licence agreement until it is accepted. Accepting is stored in the default
 * preferences; declining closes the activity.
 */
class SimpleEula(private val activity: Activity) {

    private val EULA_ACCEPTED = "eula_accepted"

    fun show() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        if (prefs.getBoolean(EULA_ACCEPTED, false)) {
            return
        }
        AlertDialog.Builder(activity)
            .setTitle(R.string.eula_title)
            .setMessage(R.string.eula_text)
            .setCancelable(false)
            .setPositiveButton(R.string.eula_accept) { dialog, _ ->
                prefs.edit().putBoolean(EULA_ACCEPTED, true).apply()
                dialog.dismiss()
            }
            .setNegativeButton(R.string.eula_decline) { _, _ -> activity.finish() }
            .show()
    }
}
