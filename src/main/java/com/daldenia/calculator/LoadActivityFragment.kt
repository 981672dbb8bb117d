/*
 * Computes the total impedance of up to five impedances combined in parallel, as the reciprocal of
 * the sum of their reciprocals, and keeps the entered values between visits. The button handler
 * scrolls the form, then runs the calculation, which first checks the debug and subscription flags
 * in MainActivity. Raw field texts are written under the keys impedance1 to impedance5 in the
 * preference file named by MainActivity.PREFS_NAME, and onResume reads the same keys back into the
 * fields. Reward points live in a different store, the default shared preferences.
 */
package com.daldenia.calculator

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar

class LoadActivityFragment : Fragment() {

    /**
     * Every method reassigns this before using it, sometimes to the default preferences and
     * sometimes to the named file, so none relies on a value left by another.
     */
    private lateinit var sharedPref: SharedPreferences
    private lateinit var prefEditor: SharedPreferences.Editor
    /**
     * These views stay null until onCreateView sets them, so the !! uses in onResume and
     * onCalculate need the view to be created first, which the fragment lifecycle ensures.
     */
    private var editText1: EditText? = null
    private var editText2: EditText? = null
    private var editText3: EditText? = null
    private var editText4: EditText? = null
    private var editText5: EditText? = null

    private var textView1: TextView? = null
    private var textView2: TextView? = null

    /**
     * Root of the inflated layout, used only as the anchor for the subscription Snackbar.
     */
    private var snackbarView: View? = null
    private var scrollView: ScrollView? = null

    companion object {
        private const val adCounter = 0
    }

    private var TAG = LoadActivityFragment::class.java.simpleName

    /**
     * Reads the default shared preferences, not the PREFS_NAME file, and returns 0 when no points
     * were stored.
     */
    private fun getPrefRewardPoints(): Int {
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
        return sharedPref.getInt(MainActivity.AD_POINTS, 0)
    }

    private fun setPrefRewardPoints(pointsTotal: Int) {
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
        prefEditor = sharedPref.edit()
        // apply writes in the background, so the call returns before the value reaches disk.
        prefEditor.putInt(MainActivity.AD_POINTS, pointsTotal).apply()
    }

    @SuppressLint("SetTextI18n", "WrongThread")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_load, container, false)

        snackbarView = view

        val fab3 = view.findViewById<FloatingActionButton>(R.id.fab3)
        fab3.setOnClickListener {
            setScrollViewFocus() //scroll to bottom
            onCalculate()
        }

        editText1 = view.findViewById(R.id.editText1)
        editText2 = view.findViewById(R.id.editText2)
        editText3 = view.findViewById(R.id.editText3)
        editText4 = view.findViewById(R.id.editText4)
        editText5 = view.findViewById(R.id.editText5)

        textView1 = view.findViewById(R.id.textViewR1)
        textView2 = view.findViewById(R.id.textViewR2)

        scrollView = view.findViewById(R.id.scrollView)

        return view
    }

    private fun setScrollViewFocus() {
        //scroll to bottom programatically
        scrollView!!.isFocusable = true
        // Uses the content's bottom edge as the target scroll offset.
        scrollView!!.scrollTo(0, scrollView!!.getChildAt(0).bottom)
    }

    override fun onResume() {
        super.onResume()

        // A key that was never saved comes back as "", which leaves the field empty.
        editText1!!.setText(getImpedanceValue("impedance1"))
        editText2!!.setText(getImpedanceValue("impedance2"))
        editText3!!.setText(getImpedanceValue("impedance3"))
        editText4!!.setText(getImpedanceValue("impedance4"))
        editText5!!.setText(getImpedanceValue("impedance5"))
    }

    private fun clearTextView() {
        // INVISIBLE keeps the space the results take in the layout, so the form does not shift
        // when a result is hidden.
        textView1!!.visibility = View.INVISIBLE
        textView2!!.visibility = View.INVISIBLE
    }

    @SuppressLint("SetTextI18n")
    private fun onCalculate() {

        var result = ""
        var calculated1 = false
        clearTextView()//clear result textviews

        // Returns before anything is saved, so the inputs of users without a subscription are not
        // kept.
        if (!MainActivity.debugMode && !MainActivity.premiumSubscription) {
            Snackbar.make(snackbarView!!, getString(R.string.subscription_required), Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show()
            return
        }

        sharedPref = activity!!.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE)//shared pref
        val editor = sharedPref.edit()//editor

        // Saving happens before parsing, so text that later fails to parse is still stored and
        // shown again by onResume.
        editor.putString("impedance1", editText1!!.text.toString())
        editor.putString("impedance2", editText2!!.text.toString())
        editor.putString("impedance3", editText3!!.text.toString())
        editor.putString("impedance4", editText4!!.text.toString())
        editor.putString("impedance5", editText5!!.text.toString())
        editor.apply() //commit changes


        var resultTmp = 0f
        //calculate total impedance


        // Text that is no number, such as "." or "-", is refused with a message.
        try {
            // Blank or whitespace-only fields are skipped and add nothing to the sum; calculated1
            // records that at least one value was used.
            if ((editText1!!.text.toString().trim()).length > 0) {
                resultTmp += 1 / (editText1!!.text.toString().toFloat())
                calculated1 = true
            }

            if ((editText2!!.text.toString().trim()).length > 0) {
                resultTmp += 1 / (editText2!!.text.toString().toFloat())
                calculated1 = true
            }

            if ((editText3!!.text.toString().trim()).length > 0) {
                resultTmp += 1 / (editText3!!.text.toString().toFloat())
                calculated1 = true
            }

            if ((editText4!!.text.toString().trim()).length > 0) {
                resultTmp += 1 / (editText4!!.text.toString().toFloat())
                calculated1 = true
            }

            if ((editText5!!.text.toString().trim()).length > 0) {
                resultTmp += 1 / (editText5!!.text.toString().toFloat())
                calculated1 = true
            }
        } catch (e: NumberFormatException) {
            // Returning here drops any reciprocals already added, so no partial result is shown.
            Toast.makeText(activity, "Enter a Impedance Value", Toast.LENGTH_LONG).show()
            return
        }


        // Example: 10 and 10 give 0.1 + 0.1 = 0.2, so the total is 5.0. By float rules, an input
        // of "0" makes the sum Infinity and the result 0.0, and 10 with -10 gives a sum of 0 and a
        // result of Infinity.
        if (calculated1) {
            val resultFinal = 1 / resultTmp
            result = resultFinal.toString()

            textView1!!.visibility = View.VISIBLE
            textView1!!.text = "Total impedance: $result"
        } else {
            // textView1 was hidden by clearTextView and is not made visible here, so this label
            // text is not shown.
            textView1!!.text = "Total impedance: "
        }
    }


    private fun getImpedanceValue(impedance: String): String? {
        sharedPref = activity!!.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE)
        return sharedPref.getString(impedance, "")
    }
}
