package com.daldenia.calculator

import android.os.Bundle
import android.preference.PreferenceActivity

/**
 * The two check boxes of res/xml/preferences, stored in the default shared preferences.
 */
class SettingsActivity : PreferenceActivity() {

    companion object {
        const val CB_PREF_SAVE_LAST_VALUE = "cb_pref_save_last_value"
        const val CB_PREF_USE_EXTERNAL_PDF_READER = "cb_pref_use_external_pdf_reader"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.preferences)
    }
}
