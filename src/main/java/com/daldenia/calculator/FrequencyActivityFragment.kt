/*
 * Computes crossover cut-off frequencies from values the user types and shows them in whole hertz:
 * at 6 dB it gives separate capacitor and inductor frequencies, and at 12 or 18 dB it gives the
 * combined LC frequency. onCreateView wires up the fields, the radio buttons and the action
 * button, and it restores the last inputs when the save-last-value setting is on. Every radio
 * click or button press runs onCalculate. onCalculate checks the subscription, saves the inputs
 * under fixed keys, parses them and fills in the result views. x_overSlopeSelected is the shared
 * state that decides which inputs are read and which result is shown.
 */
package com.daldenia.calculator

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar

/**
 * Calculates crossover cut-off frequencies from impedance, capacitance and inductance.
 */
class FrequencyActivityFragment : Fragment() {
    private var editTextImpedance: EditText? = null
    private var editTextCapacitor: EditText? = null
    private var editTextInductor: EditText? = null
    private var textView1: TextView? = null
    private var textView2: TextView? = null
    private var textView3: TextView? = null
    private var radio6dB: RadioButton? = null
    private var radio12dB: RadioButton? = null
    private var radio18dB: RadioButton? = null
    private var snackbarView: View? = null
    private var prefEditor: SharedPreferences.Editor? = null
    /**
     * Each preference getter and onCalculate reassign this field, so it points to whichever
     * preferences file was opened last; it is not a handle kept for later use.
     */
    private var sharedPref: SharedPreferences? = null
    internal var TAG = FrequencyActivityFragment::class.java.simpleName

    /**
     * Key for the slope in the PREFS_NAME file; the slope is stored as the string "6", "12" or
     * "18", not as an int.
     */
    private val SLOPE_TYPE_STRING = "slope_frequency"
    /**
     * Slope in dB per octave; it starts at 6 when nothing is restored, and any click or restore
     * replaces it.
     */
    private var x_overSlopeSelected = 6

    /**
     * Read from the default shared preferences, while the saved inputs come from the PREFS_NAME
     * file; it defaults to false, so nothing is restored until the setting is turned on.
     */
    private val settingsPrefLastSavedValue: Boolean
        get() {
            sharedPref = PreferenceManager.getDefaultSharedPreferences(activity)
            return sharedPref!!.getBoolean(SettingsActivity.CB_PREF_SAVE_LAST_VALUE, false)
        }

    /**
     * Gives an empty string when nothing is saved yet, which leaves the field blank on restore.
     */
    private val settingsPrefImpedance: String?
        get() {
            sharedPref = activity!!.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE)
            return sharedPref!!.getString("impedance_frequency", "")
        }

    private val settingsPrefCapacitor: String?
        get() {
            sharedPref = activity!!.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE)
            return sharedPref!!.getString("capacitor_frequency", "")
        }

    private val settingsPrefInductor: String?
        get() {
            sharedPref = activity!!.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE)
            return sharedPref!!.getString("inductor_frequency", "")
        }

    private val settingsPrefSlope: String?
        get() {
            sharedPref = activity!!.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE)
            // The default "6" makes a first restore select the 6 dB mode.
            return sharedPref!!.getString(SLOPE_TYPE_STRING, "6")
        }

    private val prefRewardPoints: Int
        get() {
            sharedPref = PreferenceManager.getDefaultSharedPreferences(activity)
            return sharedPref!!.getInt(MainActivity.AD_POINTS, 0)
        }

    private fun setPrefRewardPoints(value: Int) {
        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity.context)
        sharedPref!!.edit().putInt(MainActivity.AD_POINTS, value).apply()
    }

    /**
     * Each radio click sets the slope and recalculates at once; 12 dB disables the impedance field
     * because the combined formula does not use impedance, and 18 dB leaves the field as it was.
     */
    private val buttonClickListener = View.OnClickListener { v ->
        when (v.id) {
            R.id.radio6dB -> {
                x_overSlopeSelected = 6
                editTextImpedance?.isEnabled = true
            }
            R.id.radio12dB -> {
                x_overSlopeSelected = 12
                editTextImpedance?.isEnabled = false
            }
            R.id.radio18dB -> x_overSlopeSelected = 18
        }
        onCalculate()
    }


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the view itself; the root is
        // also kept as the Snackbar anchor.
        val rootView = inflater.inflate(R.layout.fragment_frequency, container, false)
        snackbarView = rootView

        //Find FloatingActionButton from resource
        val fab = rootView.findViewById<FloatingActionButton>(R.id.fab)
        fab.setOnClickListener { onCalculate() }

        editTextImpedance = rootView.findViewById(R.id.editTextImpedance)
        editTextCapacitor = rootView.findViewById(R.id.editTextAttenuation)
        editTextInductor = rootView.findViewById(R.id.editTextInductor)

        textView1 = rootView.findViewById(R.id.textViewR1)
        textView2 = rootView.findViewById(R.id.textViewR2)
        textView3 = rootView.findViewById(R.id.textView3)


        radio6dB = rootView.findViewById(R.id.radio6dB)
        radio6dB!!.setOnClickListener(buttonClickListener)
        radio12dB = rootView.findViewById(R.id.radio12dB)
        radio12dB!!.setOnClickListener(buttonClickListener)
        radio18dB = rootView.findViewById(R.id.radio18dB)
        radio18dB!!.setOnClickListener(buttonClickListener)

        // A saved slope string other than "6", "12" or "18" matches no branch, so the slope stays
        // 6 and no radio button is checked.
        if (settingsPrefLastSavedValue) {
            editTextImpedance!!.setText(settingsPrefImpedance)
            editTextCapacitor!!.setText(settingsPrefCapacitor)
            editTextInductor!!.setText(settingsPrefInductor)
            val mSettingsPrefSlope = settingsPrefSlope
            if (mSettingsPrefSlope == "6") {
                x_overSlopeSelected = 6
                radio6dB!!.isChecked = true
                editTextImpedance!!.isEnabled = true
            } else if (mSettingsPrefSlope == "12") {
                x_overSlopeSelected = 12
                radio12dB!!.isChecked = true
                editTextImpedance!!.isEnabled = false
            } else if (mSettingsPrefSlope == "18") {
                x_overSlopeSelected = 18
                radio18dB!!.isChecked = true
            }
        }

        return rootView
    }

    /**
     * Hides every result so that a calculation which stops early, at the subscription check or on
     * bad input, leaves no old figures on screen.
     */
    private fun clearTextView() {
        textView1!!.visibility = View.INVISIBLE
        textView2!!.visibility = View.INVISIBLE
        textView3!!.visibility = View.INVISIBLE
        textView3!!.setTextColor(Color.BLACK)
    }


    private fun onCalculate() {
        clearTextView()

        // Without debug mode or a premium subscription, the method shows a Snackbar and returns
        // before any input is saved or parsed.
        if (!MainActivity.debugMode && !MainActivity.premiumSubscription) {
            Snackbar.make(snackbarView!!, this.getString(R.string.subscription_required), Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show()
            return
        }

        // The inputs are saved as raw text before parsing, so even unparsable text comes back on
        // the next restore.
        sharedPref = activity!!.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE)
        val mPrefEditor = sharedPref!!.edit()
        mPrefEditor.putString("impedance_frequency", editTextImpedance!!.text.toString())
        mPrefEditor.putString("capacitor_frequency", editTextCapacitor!!.text.toString())
        mPrefEditor.putString("inductor_frequency", editTextInductor!!.text.toString())

        when (x_overSlopeSelected) {
            6 -> mPrefEditor.putString(SLOPE_TYPE_STRING, "6")
            12 -> mPrefEditor.putString(SLOPE_TYPE_STRING, "12")
            18 -> mPrefEditor.putString(SLOPE_TYPE_STRING, "18")
            24 -> mPrefEditor.putString(SLOPE_TYPE_STRING, "24")
        }

        mPrefEditor.apply()

        // Only the 6 dB mode reads the impedance field, so in other modes impedance stays 0.0.
        var impedance = 0.0
        if (x_overSlopeSelected == 6) {
            // Read Impedance from edit text
            try {
                impedance = editTextImpedance!!.text.toString().toDouble()
            } catch (e: Exception) {
                Toast.makeText(activity, "Enter a Impedance value", Toast.LENGTH_LONG).show()
                return
            }

        }

        var capacitance: Double
        try {
            capacitance = editTextCapacitor!!.text.toString().toDouble()
        } catch (e: Exception) {
            // On unparsable or empty text the field is reset to "0" and the calculation stops, so
            // the user must press again.
            Toast.makeText(activity, "Enter a Capacitor value or leave at zero.", Toast.LENGTH_LONG).show()
            editTextCapacitor!!.setText("0")
            return
        }


        var inductance: Double
        try {
            inductance = editTextInductor!!.text.toString().toDouble()
        } catch (e: Exception) {
            Toast.makeText(activity, "Enter a Inductance value or leave at zero.", Toast.LENGTH_LONG).show()
            editTextInductor!!.setText("0")
            return
        }


        val Fc: Double
        val F3: Double
        val Fx: Double

        // The capacitor is entered in microfarads, so 10 becomes 0.00001 F.
        capacitance = capacitance / 1000000

        // 6.283 approximates 2π, so Fc = 1/(2πRC): 8 Ω and 10 µF give 1/(6.283·8·0.00001) ≈
        // 1989.5, shown as 1989 Hz because toInt truncates.
        Fc = 1 / (6.283 * impedance * capacitance)

        // The inductor is entered in millihenries, so 0.5 becomes 0.0005 H.
        inductance = inductance / 1000

        // F3 = R/(2πL): 8 Ω and 0.5 mH give 8/0.0031415 ≈ 2546 Hz.
        F3 = impedance / (6.283 * inductance)

        // Fx = 1/(2π√(LC)) does not depend on impedance: 10 µF and 0.5 mH give √(5e-9) ≈ 7.07e-5,
        // so Fx ≈ 2250 Hz.
        Fx = 1 / (6.283 * Math.sqrt(capacitance * inductance))

        if (x_overSlopeSelected == 6) {
            // The test is on the field text, not the parsed number, so only a text of exactly "0"
            // hides that result.
            if (editTextCapacitor!!.text.toString() != "0") {
                textView1!!.visibility = View.VISIBLE
                textView1!!.text = resources.getText(R.string.capacitor_cut_off).toString() + " " + Fc.toInt().toString() + " Hz"
            }
            if (editTextInductor!!.text.toString() != "0") {
                textView2!!.visibility = View.VISIBLE
                textView2!!.text = resources.getText(R.string.inductor_cut_off).toString() + " " + F3.toInt().toString() + " Hz"
            }
        } else {
            // Slopes other than 6 dB show only the combined LC frequency, in the first result
            // view.
            textView1!!.visibility = View.VISIBLE
            textView1!!.text = resources.getText(R.string.frequency_cut_off).toString() + " " + Fx.toInt().toString() + " Hz"
        }

    }


    companion object {
        private const val adCounter = 0
    }
}
