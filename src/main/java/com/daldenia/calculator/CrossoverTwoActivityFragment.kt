/*
 * Computes and shows component values for a narrow band-pass crossover between two frequencies, at
 * a 6, 12 or 18 dB slope. onCreateView binds the views, wires the slope radio buttons and the
 * calculate button to onCalculate, and can refill the inputs from values saved earlier.
 * onCalculate clears old output, checks the subscription or debug flag, parses the three fields,
 * saves them under the "_narrowbp" keys, computes values for every slope, and shows only those for
 * XoverSelected with a matching schematic. The lateinit views must be bound by onCreateView before
 * any calculation runs, and sharedPref is reassigned by each preference getter.
 */
package com.daldenia.calculator

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar

import java.text.DecimalFormat

class CrossoverTwoActivityFragment : Fragment() {

    private var TAG = CrossoverTwoActivityFragment::class.java.simpleName
    /**
     * Slope in dB: 6, 12 or 18. It picks which result set is displayed and which slope string is
     * saved, and stays 6 when nothing else is chosen or restored.
     */
    private var XoverSelected: Int = 6

    /**
     * Holds whichever preferences file was read last: the default preferences or the PREFS_NAME
     * file, depending on the caller.
     */
    private lateinit var sharedPref: SharedPreferences
    private lateinit var prefEditor: SharedPreferences.Editor
    private lateinit var snackbarView: View
    /**
     * Nullable, so clearTextView does nothing if the container was not found.
     */
    private var linearLayoutGroup: LinearLayout? = null
    private lateinit var scrollView: ScrollView
    private lateinit var editTextImpedance: EditText
    private lateinit var editTextFrequency: EditText
    private lateinit var editTextFrequency2: EditText
    private lateinit var radio6dB: RadioButton
    private lateinit var radio12dB: RadioButton
    private lateinit var radio18dB: RadioButton
    private lateinit var imageView: ImageView

    companion object {
        private const val adCounter: Int = 0
    }


    /**
     * Returns the AD_POINTS count from the default preferences, or 0 when none has been stored.
     */
    private fun getPrefRewardPoints(): Int {
        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
        return this.sharedPref.getInt(MainActivity.AD_POINTS, 0)
    }

    /**
     * apply() queues the write, so the new count is not yet on disk when this returns.
     */
    private fun setPrefRewardPoints(adPoints: Int) {
        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
        this.prefEditor = this.sharedPref.edit()
        this.prefEditor.putInt(MainActivity.AD_POINTS, adPoints).apply()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_crossover_two, container, false)

        snackbarView = view
        linearLayoutGroup = view.findViewById(R.id.relativeLayout)
        scrollView = view.findViewById(R.id.scrollView)
        // The scroll view takes focus before its children, and a touch anywhere on it calls
        // requestFocusFromTouch, which pulls focus off a focused edit field. Returning false
        // leaves the touch unconsumed, so normal scrolling still happens.
        scrollView.descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS
        scrollView.isFocusable = true
        scrollView.isFocusableInTouchMode = true
        scrollView.setOnTouchListener(View.OnTouchListener { v, event ->
            v.requestFocusFromTouch()
            false
        })

        imageView = view.findViewById(R.id.imageViewNarrow)

        this.radio6dB = view.findViewById(R.id.radio6dB)
        this.radio6dB.setOnClickListener(this.buttonClickListener)
        this.radio12dB = view.findViewById(R.id.radio12dB)
        this.radio12dB.setOnClickListener(this.buttonClickListener)
        this.radio18dB = view.findViewById(R.id.radio18dB)
        this.radio18dB.setOnClickListener(this.buttonClickListener)

        editTextImpedance = view.findViewById(R.id.editTextImpedance)
        editTextFrequency = view.findViewById(R.id.editTextFrequency)
        editTextFrequency2 = view.findViewById(R.id.editTextFrequency2)

        // Scrolls to the bottom first so the freshly shown results are in view.
        view.findViewById<FloatingActionButton>(R.id.fabCalculate).setOnClickListener {
            SetScrollViewFocus()
            onCalculate()
        }

        // If Shared Preferences Last Saved Value is enabled then use previously saved values
        if (GetSettingsPrefLastSavedValue()) {
            editTextImpedance.setText(GetSettingsPrefImpedance())
            editTextFrequency.setText(GetSettingsPrefFrequency())
            editTextFrequency2.setText(GetSettingsPrefFrequency2())
            // If the saved slope is empty or unrecognised, no branch runs: no radio is checked and
            // XoverSelected keeps its default of 6.
            val slope = GetSettingsPrefSlope()
            if (slope == "6") {
                XoverSelected = 6
                radio6dB.isChecked = true
            } else if (slope == "12") {
                XoverSelected = 12
                radio12dB.isChecked = true
            } else if (slope == "18") {
                XoverSelected = 18
                radio18dB.isChecked = true
            }
        }

        return view
    }

    /**
     * One listener serves all three radio buttons. Picking a slope recalculates straight away, so
     * the results follow the selection without pressing the calculate button. Being a property, it
     * is built with the fragment and is ready before onCreateView attaches it.
     */
    private val buttonClickListener: View.OnClickListener = View.OnClickListener { view ->
        when (view.id) {

            R.id.radio6dB -> {
                XoverSelected = 6
                onCalculate()
            }
            R.id.radio12dB -> {
                XoverSelected = 12
                onCalculate()
            }
            R.id.radio18dB -> {
                XoverSelected = 18
                onCalculate()
            }
            else -> {
            }
        }
    }

    /**
     * Focusing the scroll view moves focus away from the edit fields before the results appear.
     */
    private fun SetScrollViewFocus() {
        scrollView.isFocusable = true
        scrollView.requestFocus()
        // ScrollView clamps scrollTo to its content, so the content's bottom edge stops at the end.
        scrollView.scrollTo(0, scrollView.getChildAt(0).bottom)
    }

    /**
     * Hides every direct child that is a TextView, including subclasses. This stops rows from a
     * six-row result, such as 12 or 18 dB, lingering when 6 dB fills only two.
     */
    private fun clearTextView() {
        if (linearLayoutGroup != null) {
            for (i in 0..linearLayoutGroup!!.childCount - 1) {
                val nextChild = linearLayoutGroup!!.getChildAt(i)
                if (nextChild is TextView) {
                    nextChild.setText("")
                    nextChild.visibility = View.GONE
                }
            }
        }
    }

    private fun clearImageView() {
        // Resource id 0 sets no drawable, so the previous schematic disappears.
        imageView.setImageResource(0)
    }

    private fun onCalculate() {

        clearTextView()
        clearImageView()

        // Calculation goes on only in debug mode or with a premium subscription. Otherwise a
        // snackbar is shown and the method returns with the output already cleared.
        if (MainActivity.debugMode || MainActivity.premiumSubscription) {
            //Do nothing here, just continue to calculate.
        } else {
            Snackbar.make(snackbarView, getString(R.string.subscription_required), Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show()
            return
        }

        // The fields are looked up again through the activity and shadow the class properties.
        // activity!! throws if the fragment is not attached.
        val activity: FragmentActivity? = super.getActivity()
        val editTextImpedance = activity!!.findViewById<EditText>(R.id.editTextImpedance)
        val editTextFrequency = activity.findViewById<EditText>(R.id.editTextFrequency)
        val editTextFrequency2 = activity.findViewById<EditText>(R.id.editTextFrequency2)

        val impedance: Double
        val frequency: Double
        val frequency2: Double

        try
        {
            // Impedance accepts decimals, but both frequencies go through toInt. An input such as
            // "1000.5" therefore throws NumberFormatException and shows the toast.
            impedance = editTextImpedance.text.toString().toDouble()
        } catch (e: NumberFormatException) {
            println("Could not parse $e")
            Toast.makeText(activity, "Enter a Impedance Value", Toast.LENGTH_LONG).show()
            return
        }

        try
        {
            frequency = editTextFrequency.text.toString().toInt().toDouble()
        } catch (e: NumberFormatException) {
            println("Could not parse $e")
            Toast.makeText(activity, "Enter a CrossoverCalculator Frequency", Toast.LENGTH_LONG).show()
            return
        }

        try
        {
            frequency2 = editTextFrequency2.text.toString().toInt().toDouble()
            // The upper frequency must be strictly greater. Equal values would make the bandwidth
            // 0, and the divisions below would then yield Infinity.
            if (frequency2 <= frequency) {
                Toast.makeText(activity, "Lowpass Frequency needs to be greater than  CrossoverCalculator Frequency", Toast.LENGTH_LONG).show()
                return
            }
        } catch (e: NumberFormatException) {
            println("Could not parse $e")
            Toast.makeText(activity, "Enter a Lowpass Frequency", Toast.LENGTH_LONG).show()
            return
        }


        // Store previously used values in shared preferences
        sharedPref = activity.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE)
        val editor = sharedPref.edit()
        editor.putString("impedance_narrowbp", editTextImpedance.text.toString())
        editor.putString("frequency_narrowbp", editTextFrequency.text.toString())
        editor.putString("frequency2_narrowbp", editTextFrequency2.text.toString())
        // Stores the slope as the same string that onCreateView compares against when restoring.
        when (XoverSelected) {
            6 -> editor.putString("slope_narrowbp", "6")
            12 -> editor.putString("slope_narrowbp", "12")
            18 -> editor.putString("slope_narrowbp", "18")
        }
        // commit() writes synchronously, so the values are persisted before the results are
        // computed.
        editor.commit()

        // Calculate values (6.283 ~ 2*pi, 39.472 ~ 4*pi^2)
        val frequencyBandwidth: Double = (frequency2 - frequency)
        val frequencyProduct: Double = frequency * frequency2
        val omegaBandwidth = 6.283 * frequencyBandwidth

        // 6 dB values
        val l1 = impedance / omegaBandwidth * 1000.0
        // The capacitor resonates with l1 at the geometric centre sqrt(f1·f2), since 39.472·f1·f2
        // is the squared centre angular frequency. In the example, 1/(0.0012733·39.472·2e6)·1e6 ≈
        // 9.95 µF.
        val c1 = 1 / (l1 / 1000.0 * 39.472 * frequencyProduct) * 1000000.0

        // 12 dB values
        val highpassC1Farad = 0.707 / (6.283 * impedance * frequencyBandwidth)
        val highpassL1 = 1 / (highpassC1Farad * 39.472 * frequencyProduct) * 1000.0
        val omegaBandwidthSquared = omegaBandwidth * omegaBandwidth
        // In the example, 1/(1.4066e-5·6283²) ≈ 1.80 mH. lowpassC2 then resonates with this
        // inductor at the centre, giving about 7.03 µF.
        val lowpassL2Henry = 1 / (highpassC1Farad * omegaBandwidthSquared)
        val highpassC1 = highpassC1Farad * 1000000.0
        val lowpassL2 = lowpassL2Henry * 1000.0
        val halfImpedance = impedance * 0.5
        // Computed here but used only by the 18 dB values, which are built around this
        // half-impedance inductor.
        val l3Henry = halfImpedance / omegaBandwidth
        val lowpassC2 = 1 / (lowpassL2Henry * 39.472 * frequencyProduct) * 1000000.0

        // 18 dB values
        val resonanceFactor = frequencyProduct * 39.472
        val l3 = l3Henry * 1000.0
        val scaledOmegaSquared = 1.4884 * omegaBandwidthSquared
        val c2Farad = 1 / (l3Henry * scaledOmegaSquared)
        val c3 = 1 / (resonanceFactor * l3Henry) * 1000000.0
        val l1Henry = 1 / (omegaBandwidthSquared * 0.499849 * c2Farad)
        val l1Order3 = l1Henry * 1000.0

        // Shows up to four decimals with trailing zeros dropped, for example 1.27330 → "1.2733".
        val df = DecimalFormat("#.####")
        val c2Order3 = c2Farad * 1000000.0
        // halfImpedance/omegaBandwidth equals l3Henry, so the inner term is c2Farad. This
        // therefore reduces to the inductor that resonates with C2 at the centre frequency, in mH.
        val l2Order3 = 1 / (frequencyProduct * (1 / (scaledOmegaSquared * halfImpedance / omegaBandwidth)) * 39.472) * 1000.0
        val c1Order3 = 1 / (resonanceFactor * l1Henry) * 1000000.0
        var textView: TextView

        // Values for every slope were computed above; only the selected slope's values are shown.
        // 6 dB fills two rows, while 12 and 18 dB fill six.
        when (XoverSelected) {
            6 -> {
                // Disply Textview results
                textView = activity.findViewById(R.id.textViewR1)
                textView.text = "C1: " + df.format(c1) + " \u00b5F"
                textView.visibility = View.VISIBLE

                textView = activity.findViewById(R.id.textViewR2)
                textView.text = "L1: " + df.format(l1) + " mH"
                textView.visibility = View.VISIBLE

                // getIdentifier returns 0 when no drawable has this name, and setImageResource(0)
                // then leaves the image empty.
                val imageID: Int = resources.getIdentifier("narrow_bp_6db_black", "drawable", activity.packageName)
                imageView.setImageResource(imageID)
            }
            12 -> {
                // For 12 dB, rows R1 and 4 hold the high-pass and low-pass headings, leaving four
                // rows for values.
                textView = activity.findViewById(R.id.textViewR1)
                textView.text = getString(R.string.highpass) + " values:"
                textView.visibility = View.VISIBLE

                textView = activity.findViewById(R.id.textViewR2)
                textView.text = "C1: " + df.format(highpassC1) + " \u00b5F"
                textView.visibility = View.VISIBLE

                textView = activity.findViewById(R.id.textView3)
                textView.text = "L1: " + df.format(highpassL1) + " mH"
                textView.visibility = View.VISIBLE

                textView = activity.findViewById(R.id.textView4)
                textView.text = getString(R.string.lowpass) + " values:"
                textView.visibility = View.VISIBLE

                textView = activity.findViewById(R.id.textView5)
                textView.text = "L2: " + df.format(lowpassL2) + " mH"
                textView.visibility = View.VISIBLE

                textView = activity.findViewById(R.id.textView6)
                textView.text = "C2: " + df.format(lowpassC2) + " \u00b5F"
                textView.visibility = View.VISIBLE

                val imageID: Int = resources.getIdentifier("narrow_bp_12db_black", "drawable", activity.packageName)
                imageView.setImageResource(imageID)
            }
            18 -> {
                // Disply Textview results
                textView = activity.findViewById(R.id.textViewR1)
                textView.text = "L1: " + df.format(l1Order3) + " mH"
                textView.visibility = View.VISIBLE

                textView = activity.findViewById(R.id.textViewR2)
                textView.text = "C1: " + df.format(c1Order3) + " \u00b5F"
                textView.visibility = View.VISIBLE

                textView = activity.findViewById(R.id.textView3)
                textView.text = "L2: " + df.format(l2Order3) + " mH"
                textView.visibility = View.VISIBLE

                textView = activity.findViewById(R.id.textView4)
                textView.text = "C2: " + df.format(c2Order3) + " \u00b5F"
                textView.visibility = View.VISIBLE

                textView = activity.findViewById(R.id.textView5)
                textView.text = "L3: " + df.format(l3) + " mH"
                textView.visibility = View.VISIBLE

                textView = activity.findViewById(R.id.textView6)
                textView.text = "C3: " + df.format(c3) + " \u00b5F"
                textView.visibility = View.VISIBLE

                val imageID: Int = resources.getIdentifier("narrow_bp_18db_black", "drawable", activity.packageName)
                imageView.setImageResource(imageID)
            }
        }

    }

    /**
     * The flag comes from the default preferences, while the values come from the PREFS_NAME file.
     * An unset flag reads as false, so nothing is restored unless the setting is on.
     */
    private fun GetSettingsPrefLastSavedValue(): Boolean {
        val activity: FragmentActivity? = super.getActivity()
        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(activity)
        return this.sharedPref.getBoolean(SettingsActivity.CB_PREF_SAVE_LAST_VALUE, false)
    }

    /**
     * Returns "" when nothing has been saved, which leaves the field empty. The key must match the
     * one written in onCalculate.
     */
    private fun GetSettingsPrefImpedance(): String? {
        val activity: FragmentActivity? = super.getActivity()
        this.sharedPref = activity!!.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE)
        return this.sharedPref.getString("impedance_narrowbp", "")
    }

    private fun GetSettingsPrefFrequency(): String? {
        val activity: FragmentActivity? = super.getActivity()
        this.sharedPref = activity!!.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE)
        return this.sharedPref.getString("frequency_narrowbp", "")
    }

    private fun GetSettingsPrefFrequency2(): String? {
        val activity: FragmentActivity? = super.getActivity()
        this.sharedPref = activity!!.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE)
        return this.sharedPref.getString("frequency2_narrowbp", "")
    }

    /**
     * Returns "" when unsaved. In that case onCreateView matches no slope and checks no radio
     * button.
     */
    private fun GetSettingsPrefSlope(): String? {
        val activity: FragmentActivity? = super.getActivity()
        this.sharedPref = activity!!.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE)
        return this.sharedPref.getString("slope_narrowbp", "")
    }
}
