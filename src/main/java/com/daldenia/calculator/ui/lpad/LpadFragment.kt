/*
 * Computes the two resistor values of an L-pad attenuator from a load impedance and an attenuation
 * in decibels, and shows them with a diagram. The floating button scrolls the scroll view to its
 * end and runs onCalculate. That call clears old output and is gated on debug mode or a premium
 * subscription. When allowed, it saves both inputs to the app's named private preferences and
 * fills the R1 and R2 text views. onResume reads those saved inputs back into the fields, so the
 * last entry survives leaving the screen.
 */
package com.daldenia.calculator.ui.lpad

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.daldenia.calculator.CrossoverOneActivityFragment
import com.daldenia.calculator.MainActivity
import com.daldenia.calculator.R

import java.math.RoundingMode
import java.text.DecimalFormat

class LpadFragment : Fragment() {

    companion object {
        fun newInstance() = LpadFragment()
    }

    private lateinit var viewModel: LpadViewModel
    private var TAG = CrossoverOneActivityFragment::class.java.simpleName
    private var adCounter: Int = 0

    var editTextImpedance: EditText? = null
    var editTextAttenuation: EditText? = null
    var textViewR1: TextView? = null
    var textViewR2: TextView? = null
    var imageView: ImageView? = null
    lateinit var scrollView: ScrollView

    /**
     * onCalculate and the reward-point helpers both reassign this field, and they point it at
     * different files: the named app file versus the default preferences.
     */
    var sharedPref: SharedPreferences? = null
    var prefEditor: SharedPreferences.Editor? = null
    internal var snackbarView: View? = null

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {


        val v = inflater.inflate(R.layout.lpad_fragment, container, false)

        snackbarView = v
        editTextImpedance = v.findViewById(R.id.editTextImpedance)
        editTextAttenuation = v.findViewById(R.id.editTextAttenuation)
        textViewR1 = v.findViewById(R.id.textViewR1)
        textViewR2 = v.findViewById(R.id.textViewR2)
        imageView = v.findViewById(R.id.imageViewLpad)
        scrollView = v.findViewById(R.id.scrollViewPassive)

        // With FOCUS_BEFORE_DESCENDANTS the scroll view takes focus ahead of its children, so a
        // touch on it can pull focus away from the input fields.
        scrollView.descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS
        scrollView.isFocusable = true
        scrollView.isFocusableInTouchMode = true
        scrollView.setOnTouchListener { view, motionEvent ->
            view.requestFocusFromTouch()
            // Returning false leaves the touch unconsumed, so scrolling still works.
            false
        }

        val floatingActionButton: FloatingActionButton = v.findViewById(R.id.floatingActionButtonCalculate)
        floatingActionButton.setOnClickListener {
            setScrollViewFocus()
            onCalculate()
        }

        return v
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(LpadViewModel::class.java)
    }

    private fun clearTextView() {

        val id = R.id.linearLayoutGroup
        // Nothing happens when the fragment has no view or the layout is absent.
        if (view?.findViewById<LinearLayout>(id) != null) {
            val layout: LinearLayout = view?.findViewById<LinearLayout>(id) as LinearLayout
            val count = layout.childCount
            for (i in 0..count - 1) {
                val view = layout.getChildAt(i)
                // Every TextView child is blanked and hidden. Because EditText extends TextView,
                // an EditText placed directly in this layout would be cleared too.
                if (view is TextView) {
                    view.text = ""
                    view.visibility = View.GONE
                }
            }
        }

    }

    private fun clearImageView() {
        // Resource id 0 removes the current drawable.
        imageView!!.setImageResource(0)
    }

    private fun setScrollViewFocus() {
        scrollView.isFocusable = true
        // A ScrollView has a single content child, so this scrolls to that child's bottom edge.
        scrollView.scrollTo(0, scrollView.getChildAt(0).bottom)
    }

    override fun onResume() {
        super.onResume()
        // A key that was never saved yields an empty string, which leaves the field empty.
        editTextImpedance!!.setText(getImpedanceValue("impedance"))
        editTextAttenuation!!.setText(getImpedanceValue("attenuation"))
    }

    private fun onCalculate() {

        clearImageView()
        clearTextView()

        // Calculation is only available in debug mode or with a premium subscription
        if (MainActivity.debugMode || MainActivity.premiumSubscription) {

            sharedPref = activity!!.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE)

            val editor = sharedPref!!.edit()

            // Inputs are stored before they are validated, so even unparseable text is restored by
            // onResume.
            editor.putString("impedance", (editTextImpedance!!.text).toString())
            editor.putString("attenuation", (editTextAttenuation!!.text).toString())
            editor.apply()

            if (editTextAttenuation!!.text.toString() != "") {
                val sEIn: Double
                val vIn: Double
                val r2: Double
                val df = DecimalFormat("#.##")
                try {
                    // A non-numeric attenuation ends the calculation here with only a log entry
                    // and no message; the output was already cleared.
                    sEIn = (editTextAttenuation!!.text).toString().toDouble() / 20
                } catch (e: NumberFormatException) {
                    Log.d(TAG, e.toString())
                    return
                }

                // This converts decibels to a voltage ratio: for 6 dB, sEIn = 0.3 and 10^0.3 ≈
                // 1.995.
                vIn = Math.pow(10.0, sEIn)


                val eIn: Double
                try {
                    // This parses the same attenuation text again, so vInMinus always equals vIn.
                    eIn = ((editTextAttenuation!!.text).toString().toDouble()) / 20
                } catch (e: NumberFormatException) {
                    Log.d(TAG, e.toString())
                    return
                }

                val vInMinus = Math.pow(10.0, eIn)
                // For 6 dB, denom ≈ 0.995. R1 below is Z · denom / vIn = Z · (1 − 10^(−A/20)), and
                // R2 is Z / denom.
                val denom: Double = vInMinus - 1
                try {
                    // CEILING rounds up to at most two decimals: with Z = 8 and 6 dB, R1 ≈ 3.9905
                    // shows as "4" and R2 ≈ 8.0381 shows as "8.04".
                    df.roundingMode = RoundingMode.CEILING
                    textViewR1!!.visibility = View.VISIBLE
                    textViewR1!!.text = "R1: "
                    // An empty or non-numeric impedance throws here after R1 was made visible, so
                    // the catch clears the rows again before showing the toast.
                    textViewR1!!.append(df.format(((editTextImpedance!!.text).toString().toDouble() * (denom / vIn))))
                    textViewR1!!.append(" " + getString(R.string.ohms))
                    textViewR2!!.visibility = View.VISIBLE
                    textViewR2!!.text = "R2: "
                    r2 = ((editTextImpedance!!.text).toString().toDouble()) * (1 / denom)
                } catch (e: NumberFormatException) {
                    Log.d(TAG, e.toString())
                    clearTextView()
                    Toast.makeText(requireActivity(), "Need to fill in values", Toast.LENGTH_SHORT).show()
                    return
                }

                try {
                    textViewR2!!.append(df.format(r2))
                    textViewR2!!.append(" " + getString(R.string.ohms))
                    // The drawable is looked up by name at run time; an unknown name yields 0,
                    // which shows no image.
                    val id = requireActivity().resources.getIdentifier("ic_lpad", "drawable", activity!!.packageName)
                    imageView!!.setImageResource(id)
                    imageView!!.visibility = View.VISIBLE
                } catch (e: NumberFormatException) {
                    Log.d(TAG, e.toString())
                    return
                }
            } else {
                Toast.makeText(requireActivity(), "Need to fill in values", Toast.LENGTH_SHORT).show()
            }
        } else {
            // Without debug mode or a subscription, no values are saved or computed; only the
            // Snackbar appears, anchored to the fragment's root view.
            Snackbar.make(snackbarView!!, getString(R.string.subscription_required), Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show()

        }
    }

    private fun getImpedanceValue(choice: String): String? {

        // This reads the same named private file that onCalculate writes to.
        return activity!!.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE).getString(choice, "")
    }

    private fun setPrefRewardPoints(rewardPoints: Int) {

        // Reward points live in the default shared preferences, not in the named file used for the
        // inputs; a missing count reads as 0.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
        prefEditor = sharedPref!!.edit()
        prefEditor!!.putInt(MainActivity.AD_POINTS, rewardPoints).apply()
    }

    private fun getPrefRewardPoints(): Int {

        sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
        return sharedPref!!.getInt(MainActivity.AD_POINTS, 0)
    }

}
