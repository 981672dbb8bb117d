package com.daldenia.calculator

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar

import java.text.DecimalFormat

/**
 * Crossover-Three simulates the Zobal Crossover.
 *
 * The Zobal crossover for a -3 dB point can be calculated from the D.C. Resistance
 * of the woofer voice-coil and the Voice-Coil Inductance. This method is useful for
 * making textbook Zobal crossovers, but every speaker is different. Ultimately the best
 * Zobal crossover would be determined using measurements of the actual speaker.
 */

class CrossoverThreeActivityFragment : androidx.fragment.app.Fragment() {
    private var TAG = CrossoverThreeActivityFragment::class.java.simpleName

    // References to View objects
    private var imageView: ImageView? = null
    private var editTextDcResistance:EditText? = null
    private var editTextVoiceCoilInductance:EditText? = null
    private var textView1: TextView? = null
    private var textView2: TextView? = null
    private var scrollView: ScrollView? = null
    private var snackbarView: View? = null
    private var sharedPref: SharedPreferences? = null
    private var prefEditor: SharedPreferences.Editor? = null
    private var adCounter:Int = 0


    /*
     * Should I save the last value entered by the user?
     *
     * Return true if user wants to save and retrieve the last value entered. false otherwise.
     */
    private val settingsPrefLastSavedValue: Boolean
        get() {
            // The save-last-value switch lives in the default preferences and is off when never
            // set, so the fields start empty on a fresh install.
            sharedPref = PreferenceManager.getDefaultSharedPreferences(activity)
            return sharedPref!!.getBoolean(SettingsActivity.CB_PREF_SAVE_LAST_VALUE, false)

        }


    /*
     * Get last D.C. Resistance
     */
    private val settingsPrefDcResistance: String?
        get() {
            // The saved inputs live in the MainActivity.PREFS_NAME file, not the default
            // preferences. A missing key gives "", which puts an empty field back.
            sharedPref = activity!!.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE)
            return sharedPref!!.getString("dc_resistance_zobal","")
        }

    /*
     * Get last Voice-Coil Inductance
     */
    private val settingsPrefVoiceCoilInductance: String?
        get() {
            sharedPref = activity!!.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE)
            return sharedPref!!.getString("voice_coil_inductance_zobal","")
        }

    /**
     * Get user's number of reward points accumulated
     *
     * @return number of reward points
     */
    private val prefRewardPoints: Int
        get() {
            // Reward points share the default preferences with the save-last-value switch.
            sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
            return sharedPref!!.getInt(MainActivity.AD_POINTS, 0)
        }

    /**
     * Save user's number of reward points accumulated
     */
    private fun setPrefRewardPoints(cntr:Int) {
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
        prefEditor = sharedPref!!.edit()
        // apply() writes in the background; a read straight after still sees the new count in
        // memory.
        prefEditor!!.putInt(MainActivity.AD_POINTS, cntr).apply()
    }

    /**
     * Inflate the layout for this fragment.
     *
     * Set click listener.
     *
     * Setup scroll view attributes so we can better control focus.
     *
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // Not attached here; the fragment manager adds the returned view itself.
        val root = inflater.inflate(R.layout.fragment_crossover_three, container, false)

        // Snackbars are anchored to this root, so it must be set before any calculate tap.
        snackbarView = root

        // scroll view holds everything
        scrollView = root.findViewById(R.id.scrollView)

        // The user Input text fields
        editTextDcResistance = root.findViewById(R.id.editTextDC_Resistance)
        editTextVoiceCoilInductance = root.findViewById(R.id.editTextVoiceCoilInductance)

        // The user output text fields
        textView1 = root.findViewById(R.id.textViewR1)
        textView2 = root.findViewById(R.id.textViewR2)

        // fab calculate
        val fab = root.findViewById<FloatingActionButton>(R.id.fabCalculate_CrossoverThreeActivity)
        fab.setOnClickListener {
            // make sure focus is on scroll view
            setScrollViewFocus()
            // go
            onCalculate()
        }

        // image
        imageView = root.findViewById(R.id.imageViewZobal)

        // initialize the scroll view
        scrollView!!.descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS
        // With FOCUS_BEFORE_DESCENDANTS the scroll view can hold focus ahead of the edit texts, so
        // a tap outside them takes focus off the fields.
        scrollView!!.isFocusable = true
        scrollView!!.isFocusableInTouchMode = true

        // Set the scrollview touch listener to control the scrollview and it's edit texts.
        scrollView!!.setOnTouchListener(View.OnTouchListener { v, event ->
            // request focus
            v.requestFocusFromTouch()

            // return false to allow system to continue scroll
            // return true to disable system scrolling
            false
        })

        try {
            //Get the image
            // getIdentifier returns 0 for an unknown name, and setImageResource(0) shows nothing
            // rather than failing. The catch only covers a null activity from the !! operator.
            val identifier = resources.getIdentifier("zobal", "drawable", activity!!.packageName)
            imageView!!.setImageResource(identifier)
        } catch (e: NullPointerException) {
            println("Can not find resource $e")
        }

        // see if user wants to save and retrieve the previous values entered by user
        if (settingsPrefLastSavedValue) {
            // restore last DC Resistance
            editTextDcResistance!!.setText(settingsPrefDcResistance)
            // restore last Voice-Coil Inductance
            editTextVoiceCoilInductance!!.setText(settingsPrefVoiceCoilInductance)
        }

        return root
    }

    // Handle action bar menu item selections
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        if (id == R.id.action_calculate) {
            onCalculate()
            return true
        }

        // Settings is consumed here with no action in this fragment.
        return if (id == R.id.action_settings) { true } else super.onOptionsItemSelected(item)
    }

    private fun clearTextView() {
        textView1!!.text = ""
        textView2!!.text = ""
    }

    private fun clearImageView() {
        imageView!!.setImageResource(0)
    }

    /**
     * Makes sure focus is on the scroll view, not the edit text views
     */
    private fun setScrollViewFocus() {
        // make sure focus is on scroll view
        scrollView!!.isFocusable = true
        scrollView!!.requestFocus()
        // Scrolling to the bottom brings the results and picture into view.
        scrollView!!.scrollTo(0, scrollView!!.getChildAt(0).bottom)
    }

    /**
     * Perform the crossover calculations.
     *
     *
     * The D.C. Resistance and Voice-Coil Inductance are used very effectively
     * to make a Zobal crossover. The Zobal crossover equations are:
     *
     * R = 1.25*Rdc
     * C = 1000*(Lvc/R^2)
     *
     */
    private fun onCalculate() {
        val c:Double // capacitance
        val r:Double // resistance

        ///////////////////////// Clear results ////////////////////////////////
        // Must be stated before the Premium check returns.
        clearTextView()
        // Clearing first means a blocked or failed run never leaves a previous result on screen.
        clearImageView()


        ////////////////////////////////  Premium  /////////////////////////////////
        // weird way to do my subscription
        if (!MainActivity.debugMode && !MainActivity.premiumSubscription) {
            Snackbar.make(snackbarView!!, getString(R.string.subscription_required), Snackbar.LENGTH_SHORT)
                .setAction("Action", null)
                .show()
            return
        }

        val activity = activity

        val dcResistance: Double
        val voiceCoilInductance:Double

        ////////////////////////////  Get user input  /////////////////////////////////
        try {

            // Blank or non-numeric text throws NumberFormatException. Surrounding whitespace,
            // "NaN" and "Infinity" all parse.
            dcResistance = java.lang.Double.parseDouble(editTextDcResistance!!.text.toString())

        } catch (e: NumberFormatException) {
            println("Could not parse $e")
            Toast.makeText(activity, "Enter a D.C. Resistance value", Toast.LENGTH_LONG).show()
            clearTextView()
            return
        }

        try {

            voiceCoilInductance = editTextVoiceCoilInductance!!.text.toString().toDouble()

        } catch (e: NumberFormatException) {
            println("Could not parse $e")
            Toast.makeText(activity, "Enter a Voice-Coil Inductance value", Toast.LENGTH_LONG).show()
            clearTextView()
            return
        }


        ////////////////////////////////  Preserve data  /////////////////////////////
        // save last values
        sharedPref = activity!!.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE)
        val editor = sharedPref!!.edit()
        editor.putString("dc_resistance_zobal", editTextDcResistance!!.text.toString())
        editor.putString("voice_coil_inductance_zobal", editTextVoiceCoilInductance!!.text.toString())
        // Commit the edits!
        editor.commit()


        ///////////////////////// Calculate crossover values ////////////////////////
        clearTextView()

        // Example: Rdc = 6.4 gives r = 8.0; Lvc = 0.64 gives c = 1000 × 0.64 / 64 = 10. With C
        // labelled µF, the 1000 factor fits inductance in mH. An Rdc of 0 makes c infinite, or NaN
        // when Lvc is also 0.
        r = dcResistance * 1.25
        c = 1000.0 * (voiceCoilInductance / (r*r))

        // Up to four decimals with trailing zeros dropped, so 10.0 shows as "10". The results go
        // to the same ids as textView1 and textView2, looked up through the activity.
        val format = DecimalFormat("#.####")

        activity.findViewById<TextView>(R.id.textViewR1).text = "C: " + format.format(c) + " \u00b5F"
        activity.findViewById<TextView>(R.id.textViewR2).text = "R: " + format.format(r) + " ohms"


        ////////////////////////////////  Show Zobal pic  /////////////////////////////////
        // The dark picture appears only after a full calculation, replacing the one cleared at the
        // start.
        val identifier = resources.getIdentifier("zobal_black", "drawable", activity.packageName)
        imageView!!.setImageResource(identifier)

    }



}
