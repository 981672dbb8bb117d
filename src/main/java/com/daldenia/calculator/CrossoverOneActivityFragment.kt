/*
 * Computes passive loudspeaker crossover component values, inductors in millihenries and
 * capacitors in microfarads, from an impedance and one or two frequencies the user types, and
 * shows them next to a matching schematic image. Three integer fields hold the current filter
 * type, slope and crossover type. Each radio-button tap updates one of them through
 * buttonClickListener, lets the enable and visibility helpers adjust the other controls, and then
 * runs onCalculate. onCalculate clears old results, applies the subscription gate, parses the
 * fields, writes inputs and choices to the PREFS_NAME preferences, computes the values and fills
 * the result views. onCreateView must run first, because it binds every lateinit view and, when
 * the settings flag allows, restores the saved state.
 */
package com.daldenia.calculator

import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.ScrollView
import android.widget.TableRow
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar

import java.text.DecimalFormat

import android.content.Context
import android.content.SharedPreferences

/**
 * All state lives in instance fields and nothing is written to savedInstanceState; the only
 * persistence is the preference file written by onCalculate.
 */
class CrossoverOneActivityFragment : Fragment() {

    /**
     * Log tag, used by the two-way branch of onCalculate.
     */
    private var TAG : String = CrossoverOneActivityFragment::class.java.simpleName

    /**
     * Filter type code: 0 low pass, 1 high pass, 2 band pass, 3 two-way. The same digits, as
     * strings, are stored under FILTER_TYPE_STRING. It starts at 1 to match the "1" default read
     * back by getSettingsPrefFilterType.
     */
    private var HighLowChecked = 1
    /**
     * Slope in dB per octave, one of 6, 12, 18 or 24. It starts at 6, matching the "6" default of
     * getSettingsPrefSlope.
     */
    private var XoverSlopeSelected = 6
    /**
     * Crossover type code: 0 Butterworth, 1 Linkwitz-Riley, 2 Bessel, 3 Chebyshev, as labelled in
     * radioButtonsSetTypeEnable. It starts at 0, matching the "0" default of
     * getSettingsPrefTypeCrossover.
     */
    private var XoverTypeSelected = 0
    /**
     * Mode flags passed to showHideFrequency2 and showHideImpedance2. Only SHOW is tested there,
     * so any other value hides the row.
     */
    private val NOSHOW = 0
    private val SHOW = 1
    /**
     * Preference keys. getSettingsPrefSlope and getSettingsPrefFilterType repeat these keys as
     * string literals, so renaming a constant here without changing those literals stops the
     * values from being restored.
     */
    private val SLOPE_TYPE_STRING = "slope_crossover"
    private val FILTER_TYPE_STRING = "filter_type_crossover"
    private val TYPE_CROSSOVER_STRING = "type_crossover"
    /**
     * Text size applied in onCreateView to the filter-type and crossover-type radio buttons; the
     * four slope buttons keep the size set in the layout.
     */
    private var radioButtonTextSize = 12f

    /**
     * Every lateinit view is assigned in onCreateView; reading one before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var editTextImpedance: EditText
    private lateinit var editTextImpedance2: EditText
    private lateinit var editTextFrequency: EditText
    private lateinit var editTextFrequency2: EditText
    private lateinit var radioHigh: RadioButton
    private lateinit var radioLow: RadioButton
    private lateinit var radioBand: RadioButton
    private lateinit var radioTwoWay: RadioButton
    private lateinit var radio6dB: RadioButton
    private lateinit var radio12dB: RadioButton
    private lateinit var radio18dB: RadioButton
    private lateinit var radio24dB: RadioButton
    private lateinit var textViewImpedance: TextView
    private lateinit var textViewFrequency: TextView
    private lateinit var textViewFrequency2: TextView
    private lateinit var imageView: ImageView
    private lateinit var linearLayoutGroup:LinearLayout
    /**
     * Reassigned by every preference helper, so it points at whichever store was loaded last:
     * either the default preferences or the MainActivity.PREFS_NAME file.
     */
    private lateinit var sharedPref: SharedPreferences
    /**
     * Root of the inflated layout, used as the anchor for every Snackbar message.
     */
    private lateinit var snackBarView: View
    private lateinit var radioButtonButterworth:RadioButton
    private lateinit var radioButtonLinkwitz:RadioButton
    private lateinit var radioButtonBessel:RadioButton
    private lateinit var radioButtonChebyshev:RadioButton
    private lateinit var tableRowImpedance2: TableRow
    private lateinit var tableRowFrequency2: TableRow

    private lateinit var scrollView: ScrollView
    private lateinit var prefEditor: SharedPreferences.Editor
    /**
     * Result lines filled by onCalculate. Which ones become visible, and which component label
     * each carries, depends on the filter type and slope.
     */
    private lateinit var textView1: TextView
    private lateinit var textView2: TextView
    private lateinit var textView3: TextView
    private lateinit var textView4: TextView
    private lateinit var textView5: TextView
    private lateinit var textView6: TextView
    private lateinit var textView7: TextView
    private lateinit var textView8: TextView

    companion object {
        /**
         * Lives in the companion object, so it is shared by every instance of this fragment.
         */
        private var adCounter = 0
    }

    /**
     * Reads the settings checkbox that decides whether onCreateView refills the fields. It is kept
     * in the default shared preferences, not in the PREFS_NAME file that holds the values, and
     * reads true when it has never been set.
     */
    private fun getSettingsPrefLastSavedValue(): Boolean {
        sharedPref = PreferenceManager.getDefaultSharedPreferences(activity)
        return sharedPref.getBoolean(SettingsActivity.CB_PREF_SAVE_LAST_VALUE, true)
    }

    /**
     * Returns the saved text of the first impedance field, or an empty string when nothing was
     * saved. The fragment must be attached, because activity!! throws NullPointerException
     * otherwise; the same holds for the getters below.
     */
    private fun getSettingsPrefImpedance(): String?{
        sharedPref = activity!!.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE)
        return sharedPref.getString("impedance_crossover", "")
    }

    private fun getSettingsPrefImpedance2(): String?{
        sharedPref = activity!!.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE)
        return sharedPref.getString("impedance2_crossover", "")
    }

    private fun getSettingsPrefFrequency(): String? {
        sharedPref = activity!!.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE)
        return sharedPref.getString("frequency_crossover", "")
    }

    private fun getSettingsPrefFrequency2(): String? {
        sharedPref = activity!!.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE)
        return sharedPref.getString("frequency2_crossover", "")
    }

    /**
     * The default "6" matches the initial XoverSlopeSelected, so a first launch restores the same
     * slope.
     */
    private fun getSettingsPrefSlope(): String? {
        sharedPref = activity!!.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE)
        return sharedPref.getString("slope_crossover", "6")
    }

    /**
     * The default "1" selects high pass.
     */
    private fun getSettingsPrefFilterType(): String? {
        sharedPref = activity!!.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE)
        return sharedPref.getString("filter_type_crossover", "1")
    }

    private fun getSettingsPrefTypeCrossover(): String?{
        sharedPref = activity!!.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE)
        return sharedPref.getString(TYPE_CROSSOVER_STRING, "0")
    }

    /**
     * Reads the integer stored under MainActivity.AD_POINTS in the default preferences, or 0 when
     * it is absent.
     */
    private val prefRewardPoints: Int
        get() {
            sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
            return sharedPref.getInt(MainActivity.AD_POINTS,0)
        }

    /**
     * Writes to the same key that prefRewardPoints reads; apply() stores the value asynchronously.
     */
    private fun setPrefRewardPoints(points:Int) {
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
        prefEditor = sharedPref.edit()
        prefEditor.putInt(MainActivity.AD_POINTS,points).apply()
    }

    /**
     * Inflates the layout, binds views and listeners, then may restore the last saved state. No
     * calculation runs during the restore, because setting isChecked in code does not call an
     * OnClickListener; results appear only after the next tap.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_crossover_one, container, false)
        snackBarView = view


        // The floating action button scrolls to the bottom of the content first and then
        // recalculates, so results are written with the view already scrolled down.
        view.findViewById<FloatingActionButton>(R.id.fab2).setOnClickListener(object:View.OnClickListener{
            override fun onClick(view: View?) {
                SetScrollViewFocus()
                onCalculate()
            }
        })

        linearLayoutGroup =  view.findViewById(R.id.linearLayoutGroup)
        scrollView = view.findViewById(R.id.scrollViewPassive)
        // FOCUS_BEFORE_DESCENDANTS, together with being focusable in touch mode, lets the scroll
        // view hold focus itself; the touch listener below relies on this to pull focus away from
        // the edit fields.
        scrollView.descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS
        scrollView.isFocusable = true
        scrollView.isFocusableInTouchMode = true
        // Take focus away from the input fields when the scroll view is touched
        scrollView.setOnTouchListener { v, _ ->
            v.requestFocusFromTouch()
            // Returning false leaves the touch unconsumed, so normal scrolling still happens.
            false
        }
        imageView =  view.findViewById(R.id.imageViewCrossover)
        radioHigh = view.findViewById(R.id.radioHighpass)
        radioHigh.setOnClickListener(buttonClickListener)
        radioHigh.textSize = radioButtonTextSize
        radioLow = view.findViewById(R.id.radioLowpass)
        radioLow.setOnClickListener(buttonClickListener)
        radioLow.textSize = radioButtonTextSize
        radioBand = view.findViewById(R.id.radioBandpass)
        radioBand.setOnClickListener(buttonClickListener)
        radioBand.textSize = radioButtonTextSize
        radioTwoWay = view.findViewById(R.id.radioButton2way)
        radioTwoWay.setOnClickListener(buttonClickListener)
        radioTwoWay.textSize = radioButtonTextSize
        // The slope buttons share the click listener but get no text size override.
        radio6dB = view.findViewById(R.id.radio6dB)
        radio6dB.setOnClickListener(buttonClickListener)
        radio12dB = view.findViewById(R.id.radio12dB)
        radio12dB.setOnClickListener(buttonClickListener)
        radio18dB = view.findViewById(R.id.radio18dB)
        radio18dB.setOnClickListener(buttonClickListener)
        radio24dB = view.findViewById(R.id.radio24dB)
        radio24dB.setOnClickListener(buttonClickListener)
        radioButtonButterworth = view.findViewById(R.id.radioButtonButterworth)
        radioButtonButterworth.setOnClickListener(buttonClickListener)
        radioButtonButterworth.textSize = radioButtonTextSize
        radioButtonLinkwitz = view.findViewById(R.id.radioButtonLinkwitzRiley)
        radioButtonLinkwitz.setOnClickListener(buttonClickListener)
        radioButtonLinkwitz.textSize = radioButtonTextSize
        radioButtonBessel = view.findViewById(R.id.radioButtonBessel)
        radioButtonBessel.setOnClickListener(buttonClickListener)
        radioButtonBessel.textSize = radioButtonTextSize
        radioButtonChebyshev = view.findViewById(R.id.radioButtonChebyshev)
        radioButtonChebyshev.setOnClickListener(buttonClickListener)
        radioButtonChebyshev.textSize = radioButtonTextSize
        editTextImpedance = view.findViewById(R.id.editTextImpedance)
        editTextImpedance2 = view.findViewById(R.id.editTextImpedance2)
        editTextFrequency = view.findViewById(R.id.editTextFrequency)
        editTextFrequency2 = view.findViewById(R.id.editTextFrequency2)
        textViewImpedance = view.findViewById(R.id.textViewImpedance)
        // This label's text is switched by showHideFrequency2 between the plain frequency string
        // and the high-pass frequency string.
        textViewFrequency = view.findViewById(R.id.textViewAttenuation)
        textViewFrequency2 = view.findViewById(R.id.textViewFrequency2)
        tableRowImpedance2 = view.findViewById(R.id.tableRowImpedance2)
        tableRowFrequency2 = view.findViewById(R.id.tableRowFrequency2)
        textView1 = view.findViewById(R.id.textViewR1)
        textView2 = view.findViewById(R.id.textViewR2)
        textView3 = view.findViewById(R.id.textView3)
        textView4 = view.findViewById(R.id.textView4)
        textView5 = view.findViewById(R.id.textView5)
        textView6 = view.findViewById(R.id.textView6)
        textView7 = view.findViewById(R.id.textView7)
        textView8 = view.findViewById(R.id.textView8)

        //set values to fields if options setting is checked

        if (getSettingsPrefLastSavedValue()){
            // Restores the raw text saved by onCalculate, so the fields show exactly what was
            // typed at the last successful calculation. This includes the second fields, even when
            // their rows are hidden.
            editTextImpedance.setText(getSettingsPrefImpedance())
            editTextImpedance2.setText(getSettingsPrefImpedance2())
            editTextFrequency.setText(getSettingsPrefFrequency())
            editTextFrequency2.setText(getSettingsPrefFrequency2())

            // The crossover type is restored first, while HighLowChecked still holds its initial
            // 1, so radioButtonsSetTypeEnable treats the filter as high pass. For types 1 to 3 it
            // also checks 12 dB, and the slope restore below then overrides that. A stored value
            // outside "0" to "3" matches no branch and leaves the initial selection.
            val option = getSettingsPrefTypeCrossover()
            if (option == "0"){
                XoverTypeSelected = 0
                radioButtonButterworth.isChecked = true
                radioButtonsSetTypeEnable()
            }else if (option == "1"){
                XoverTypeSelected = 1
                radioButtonLinkwitz.isChecked = true
                radioButtonsSetTypeEnable()
            }else if (option == "2"){
                XoverTypeSelected = 2
                radioButtonBessel.isChecked = true
                radioButtonsSetTypeEnable()
            }else if (option == "3"){
                XoverTypeSelected = 3
                radioButtonChebyshev.isChecked = true
                radioButtonsSetTypeEnable()
            }

            // The filter type is restored after the type. radioButtonSetFilterTypeEnable then
            // shows or hides the second frequency and impedance rows to match.
            when (getSettingsPrefFilterType()){
                "0"-> {
                    HighLowChecked = 0
                    radioLow.isChecked = true
                    radioButtonSetFilterTypeEnable()
                }
                "1" -> {
                    HighLowChecked = 1
                    radioHigh.isChecked = true
                    radioButtonSetFilterTypeEnable()
                }
                "2" -> {
                    HighLowChecked = 2
                    radioBand.isChecked = true
                    radioButtonSetFilterTypeEnable()
                }
                "3" -> {
                    HighLowChecked = 3
                    radioTwoWay.isChecked = true
                    radioButtonSetFilterTypeEnable()
                }
            }

            // The slope is restored last, so it replaces the 12 dB that the type restore may have
            // set. An unknown value leaves XoverSlopeSelected as it stood after the steps above.
            when (getSettingsPrefSlope()){
                "6"-> {
                    XoverSlopeSelected = 6
                    radio6dB.isChecked = true
                    radioButtonSetSlopeEnable()
                }
                "12" -> {
                    XoverSlopeSelected = 12
                    radio12dB.isChecked = true
                    radioButtonSetSlopeEnable()
                }
                "18" -> {
                    XoverSlopeSelected = 18
                    radio18dB.isChecked = true
                    radioButtonSetSlopeEnable()
                }
                "24" -> {XoverSlopeSelected = 24
                radio24dB.isChecked = true
                radioButtonSetSlopeEnable()
                }
            }

        }
        return view
    }

    /**
     * Scrolls to the bottom edge of the scroll view's first child. It assumes that child exists,
     * since getChildAt(0) returns null otherwise and reading bottom would throw.
     */
    private fun SetScrollViewFocus(){
        scrollView.isFocusable = true
        // scrollTo is clamped to the content height, so passing the content's bottom edge scrolls
        // as far down as possible.
        scrollView.scrollTo(0, scrollView.getChildAt(0).bottom)
    }


    /**
     * One listener is shared by every radio button. It dispatches on the view id, updates the
     * matching state field, lets the helpers adjust the other controls, and then always
     * recalculates. As a property it is created with the fragment, so it exists before
     * onCreateView attaches it.
     */
    private val buttonClickListener = object: View.OnClickListener {
        override fun onClick(view: View?) {
            when (view!!.id) {
                // Slope taps do not call radioButtonsSetTypeEnable, so a type's slope limits are
                // applied only when the type or the filter type changes.
                R.id.radio6dB -> {XoverSlopeSelected = 6
                    radioButtonSetSlopeEnable()}
                R.id.radio12dB -> {XoverSlopeSelected = 12
                    radioButtonSetSlopeEnable()}
                R.id.radio18dB -> {XoverSlopeSelected = 18
                    radioButtonSetSlopeEnable()}
                R.id.radio24dB -> {XoverSlopeSelected = 24
                    radioButtonSetSlopeEnable()}
                // A filter-type tap sets row visibility first and then reapplies the type rules.
                // For types 1 to 3 those rules reset the slope to 12 dB, so changing the filter
                // type after picking 24 dB falls back to 12.
                R.id.radioBandpass -> {
                    HighLowChecked = 2
                    radioButtonSetFilterTypeEnable()
                    radioButtonsSetTypeEnable()
                }
                // Types 1 to 3 disable the two-way button. This branch makes sure the Butterworth
                // button is checked before the type rules run with the current XoverTypeSelected.
                R.id.radioButton2way ->{
                    HighLowChecked = 3
                    if (!radioButtonButterworth.isChecked) {
                        radioButtonButterworth.isChecked = true
                    }
                    radioButtonSetFilterTypeEnable()
                    radioButtonsSetTypeEnable()
                }
                R.id.radioButtonBessel -> {XoverTypeSelected = 2
                    radioButtonsSetTypeEnable()}
                R.id.radioButtonButterworth -> {
                    XoverTypeSelected = 0
                    radioButtonsSetTypeEnable()}
                R.id.radioButtonChebyshev -> {
                    XoverTypeSelected = 3
                    radioButtonsSetTypeEnable()}
                R.id.radioButtonLinkwitzRiley -> {
                    XoverTypeSelected = 1
                    radioButtonsSetTypeEnable()}
                R.id.radioHighpass -> {
                    HighLowChecked = 1
                    radioButtonSetFilterTypeEnable()
                    radioButtonsSetTypeEnable()
                }
                R.id.radioLowpass -> {
                    HighLowChecked = 0
                    radioButtonSetFilterTypeEnable()
                    radioButtonsSetTypeEnable()
                }
            }
            // Runs after every tap, so with empty fields each tap usually shows the
            // missing-impedance Toast.
            onCalculate()
        }
    }

    /**
     * Restricts which slopes and filter types each crossover type allows. For types 1–3 it always
     * resets the slope to 12 dB and moves a two-way selection to high pass. For Butterworth it
     * disables 24 dB, and 18 dB in two-way mode (falling back to 6 dB if a disabled slope was
     * checked).
     */
    private fun radioButtonsSetTypeEnable(){

        // There is no else branch, so a code outside 0 to 3 changes no control.
        when (XoverTypeSelected){
            0 -> { //Butterworth
                // Two-way at 18 dB is blocked here; onCalculate's two-way display shows only a
                // not-implemented Snackbar for 18 dB.
                if (HighLowChecked == 3){
                    radio18dB.isEnabled = false //disable 18db slope for all pass
                    if (radio18dB.isChecked) {radio6dB.isChecked = true; XoverSlopeSelected = 6}
                }else{
                    radio18dB.isEnabled = true
                }
                // Butterworth never offers 24 dB.
                radio24dB.isEnabled = false
                radio6dB.isEnabled = true
                radio12dB.isEnabled = true
                // Re-enables the slope and two-way buttons that types 1 to 3 may have disabled, so
                // switching back to Butterworth restores those choices.
                radioBand.isEnabled = true
                radioTwoWay.isEnabled = true
                radioButtonBessel.isEnabled = true
                radioButtonLinkwitz.isEnabled = true
                radioButtonChebyshev.isEnabled = true
                // A 24 dB selection carried over from Linkwitz-Riley or Bessel falls back to 6 dB.
                // For example, Linkwitz-Riley at 24 dB followed by a Butterworth tap leaves 6 dB
                // checked and XoverSlopeSelected at 6.
                if (radio24dB.isChecked) {radio6dB.isChecked = true; XoverSlopeSelected = 6}

            }
           //Linkwitz Riley
            1 -> {
                // Both branches disable two-way. If two-way was active, the selection moves to
                // high pass and radioButtonSetFilterTypeEnable hides the second impedance row.
                if (HighLowChecked == 3){
                    //All pass crossover selected switch to high pass
                    radioTwoWay.isEnabled = false
                    radioHigh.isChecked = true
                    HighLowChecked = 1
                    radioButtonSetFilterTypeEnable()
                }else{
                    radioTwoWay.isEnabled = false
                }
                // Leaves 12 and 24 dB selectable. 12 dB is checked unconditionally, replacing any
                // earlier slope.
                radio24dB.isEnabled = true
                radio6dB.isEnabled = false
                radio18dB.isEnabled = false
                radio12dB.isChecked = true
                XoverSlopeSelected = 12
                // If band pass is still checked, the second frequency row is shown again.
                if (radioBand.isChecked) {
                    showHideFrequency2(SHOW)

                }
            }
            2 -> {//Bessel
                if (HighLowChecked == 3){
                    //All pass crossover selected switch to high pass
                    radioTwoWay.isEnabled = false
                    radioHigh.isChecked = true
                    HighLowChecked = 1
                    radioButtonSetFilterTypeEnable()
                }else{
                    radioTwoWay.isEnabled = false
                }
                // Same slope limits as Linkwitz-Riley (12 and 24 dB), but without the band-pass
                // row refresh.
                radio24dB.isEnabled = true
                radio6dB.isEnabled = false
                radio18dB.isEnabled = false
                radio12dB.isChecked = true
                XoverSlopeSelected = 12

            }
            3 -> {//Chebyshev
                if (HighLowChecked == 3){
                    //All pass crossover selected switch to high pass
                    radioTwoWay.isEnabled = false
                    radioHigh.isChecked = true
                    HighLowChecked = 1
                    radioButtonSetFilterTypeEnable()
                }else{
                    radioTwoWay.isEnabled = false}
                // Chebyshev keeps only 12 dB, the one slope for which onCalculate has a Chebyshev
                // formula.
                radio24dB.isEnabled = false
                radio6dB.isEnabled = false
                radio18dB.isEnabled = false
                radio12dB.isChecked = true
                XoverSlopeSelected = 12
            }
        }
    }

    private fun radioButtonSetSlopeEnable() {
        when (XoverSlopeSelected){
            6 -> {

            }

            12 -> {

            }
            18 -> {

            }
            24 -> {


        }
    }

    }

    /**
     * Maps the filter type to field visibility: only band pass needs a second frequency and only
     * two-way needs a second impedance, while low and high pass hide both.
     */
    private fun radioButtonSetFilterTypeEnable(){
        when (HighLowChecked){
            0 -> { showHideFrequency2(NOSHOW)
                    showHideImpedance2(NOSHOW)
            }
            1 -> { showHideFrequency2(NOSHOW)
                    showHideImpedance2(NOSHOW)
                }
            2 -> { showHideFrequency2(SHOW)
                    showHideImpedance2(NOSHOW)
            }
            3 -> {
                showHideFrequency2(NOSHOW)
                showHideImpedance2(SHOW)
            }

            }
        }




    /**
     * When shown, the first frequency label becomes the high-pass frequency, because in band pass
     * onCalculate reads the first field as the lower edge and the second as the upper. Hidden rows
     * use GONE, so they take no space.
     */
    private fun showHideFrequency2(mode : Int){
        if (mode == SHOW) {
            textViewFrequency.setText(R.string.hp_frequency)
            tableRowFrequency2.visibility = View.VISIBLE
        }else {
            textViewFrequency.setText(R.string.frequency)
            tableRowFrequency2.visibility = View.GONE
        }
    }

    /**
     * When shown, the first impedance label switches to the impedance1 string; onCalculate reads
     * the second field only in two-way mode.
     */
    private fun showHideImpedance2(mode: Int){
        if (mode == SHOW){
            textViewImpedance.setText(R.string.impedance1)
            tableRowImpedance2.visibility = View.VISIBLE
        }else {
            textViewImpedance.setText(R.string.impedance)
            tableRowImpedance2.visibility = View.GONE
        }

    }

    /**
     * Empties and hides each direct child of linearLayoutGroup that is a TextView, so a short
     * result never shows leftover lines from a longer one. The is-check also matches TextView
     * subclasses such as EditText or Button if any sit directly in that group.
     */
    private fun clearTextView(){
        for (i in 0 until linearLayoutGroup.childCount) {
            val view = linearLayoutGroup.getChildAt(i)
            if (view is TextView) {
                view.text = ""
                view.visibility = View.GONE
            }
        }
    }

    /**
     * Resource id 0 leaves the ImageView with no drawable.
     */
    private fun clearImageView(){
        imageView.setImageResource(0)
    }

    /**
     * Runs in a fixed order: clear, gate, parse, save, compute, display. Each failed check returns
     * early, so rejected input leaves the result area empty and the saved preferences untouched.
     */
    private fun onCalculate(){

        // Every component starts at 0.0. A combination with no formula below keeps its zeros, and
        // the display step picks only the variables that belong to the chosen filter type and
        // slope.
        var L1 = 0.0
        var C2 = 0.0
        var C1 = 0.0
        var L2 = 0.0
        var C2LP = 0.0
        var C1LP = 0.0
        var L2LP = 0.0
        var L1LP = 0.0
        var impedance1 = 0.0
        var impedance2 = 0.0
        var frequency1 = 0.0
        var frequency2 = 0.0

        // Clearing comes first, so even a blocked or invalid calculation removes the previous
        // results and image.
        clearImageView()
        clearTextView()

        //Check if to use subscription button and show SnackBar message
        if (!MainActivity.debugMode && !MainActivity.premiumSubscription) {
            //check if Butterworth crossover is selected
            if (!radioButtonButterworth.isChecked) {
                // Without debug mode or a subscription, only Butterworth at 6 or 12 dB as low or
                // high pass gets past these three checks; anything else shows this Snackbar and
                // stops.
                Snackbar.make(snackBarView, getString(R.string.subscription_required), Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show()
                return
            }
            //check if crossover slope is greater than 12Db
            if (XoverSlopeSelected >= 18) {
                Snackbar.make(snackBarView, getString(R.string.subscription_required), Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show()
                return
            }
            //check if filter type is all pass or bandpass crossover
            if (HighLowChecked == 2 || HighLowChecked == 3) {
                Snackbar.make(snackBarView, getString(R.string.subscription_required), Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show()
                return
            }
        }

        // Local copy of the host activity. It stays nullable until the activity!! check just
        // before saving.
        val activity: FragmentActivity? = activity

        try {
            val s = editTextImpedance.text.toString()
            impedance1 = s.toDouble()

        } catch (nfe:NumberFormatException) {
            System.out.println("Could not parse " + nfe)
            Toast.makeText(activity, "Enter a Impedance Value", Toast.LENGTH_LONG).show()
            return
        }

        //If all-pass crossover get value from second impedance field
        if (HighLowChecked == 3) {
            // Only two-way reads the second impedance; otherwise impedance2 stays 0.0, and the
            // only formulas that use it are in two-way branches.
            try {
                val s2 = editTextImpedance2.text.toString()
                impedance2 = s2.toDouble()
            } catch (nfe: NumberFormatException) {
                System.out.println("Could not parse $nfe")
                Toast.makeText(activity, "Enter the Low-pass Impedance Value", Toast.LENGTH_LONG).show()
                return
            }
        }

        try {
            val s = editTextFrequency.text.toString()
            // Frequencies are parsed with toInt, so a value with a decimal point such as "2500.5"
            // throws here and is rejected.
            frequency1 = s.toInt().toDouble()
        } catch (nfe: NumberFormatException) {
            System.out.println("Could not parse $nfe")
            // For two-way no Toast is shown; the method simply returns.
            if (HighLowChecked == 1 || HighLowChecked == 2) {
                Toast.makeText(activity, "Enter a CrossoverCalculator Frequency", Toast.LENGTH_LONG).show()
            } else if (HighLowChecked == 0) {
                Toast.makeText(activity, "Enter a Lowpass Frequency", Toast.LENGTH_LONG).show()
            }
        return
        }

        //If band pass filter type set get lower frequency value
        if (HighLowChecked == 2) {
            try {
                frequency2 = editTextFrequency2.text.toString().toInt().toDouble()
                // Equal frequencies pass. For example, 500 then 3000 is accepted, while 3000 then
                // 500 is rejected.
                if (frequency2 < frequency1) {
                    Toast.makeText(activity, "Lowpass Frequency needs to be greater than High-Pass Frequency", Toast.LENGTH_LONG).show()
                    return
                }
            } catch (nfe: NumberFormatException) {
                System.out.println("Could not parse $nfe")
                Toast.makeText(activity, "Enter a Lowpass Frequency", Toast.LENGTH_LONG).show()
                return
            }
        }

        // Reached only with valid inputs, so invalid text never overwrites the saved values. The
        // !! also smart-casts the local activity to non-null for the getIdentifier calls below.
        sharedPref = activity!!.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE)
        val myEdit = sharedPref.edit()

        //put values into shared preferences
        myEdit.putString("impedance_crossover", editTextImpedance.text.toString())
        // The second fields are saved even while their rows are hidden, keeping their last text
        // for onCreateView to refill.
        myEdit.putString("impedance2_crossover", editTextImpedance2.text.toString())
        myEdit.putString("frequency_crossover", editTextFrequency.text.toString()) //save first crossover frequency whether bandpass or not
        myEdit.putString("frequency2_crossover", editTextFrequency2.text.toString())

        //Save slope value
        when (XoverSlopeSelected) {
            // Stored as strings because the getSettingsPref helpers read them with getString and
            // onCreateView compares them against these exact literals.
            6 -> myEdit.putString(SLOPE_TYPE_STRING, "6")
            12 -> myEdit.putString(SLOPE_TYPE_STRING, "12")
            18 -> myEdit.putString(SLOPE_TYPE_STRING, "18")
            24 -> myEdit.putString(SLOPE_TYPE_STRING, "24")
        }

        //Save the type of filter checked  {0 = lowpass, 1 = highpass, 2 = bandpass, 3 = all pass }
        when (HighLowChecked) {
            0 -> myEdit.putString(FILTER_TYPE_STRING, "0")
            1 -> myEdit.putString(FILTER_TYPE_STRING, "1")
            2 -> myEdit.putString(FILTER_TYPE_STRING, "2")
            3 -> myEdit.putString(FILTER_TYPE_STRING, "3")
        }

        // Save crossover type selected
        when (XoverTypeSelected){
            0 -> myEdit.putString(TYPE_CROSSOVER_STRING, "0")
            1 -> myEdit.putString(TYPE_CROSSOVER_STRING, "1")
            2 -> myEdit.putString(TYPE_CROSSOVER_STRING, "2")
            3 -> myEdit.putString(TYPE_CROSSOVER_STRING, "3")
        }

        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        myEdit.apply()

        // Formulas give henries and farads; multiplying by 1000 gives mH and by 1,000,000 gives
        // µF. A slope without a branch for the chosen type leaves every value at 0.0.
        when (XoverTypeSelected) {
            0 -> { //Butterworth
                when (XoverSlopeSelected) {
                    6 -> {
                        if (HighLowChecked != 3) {
                            // 0.1592 is about 1/(2π) and 6.28 about 2π, so these are C = 1/(2πRf)
                            // and L = R/(2πf). For example, 8 Ω at 1000 Hz gives C1 = 1e6 × 0.1592
                            // / 8000 = 19.9 µF and L1 = 1000 × 8 / 6280 ≈ 1.2739 mH.
                            C1 = 1000000 * (0.1592 / (impedance1 * frequency1))
                            // In band pass the inductor uses the upper frequency2 and the
                            // capacitor the lower frequency1; low and high pass use frequency1 for
                            // both.
                            L1 = 1000 * (impedance1 / ((if (HighLowChecked == 2) frequency2 else frequency1) * 6.28))
                        } else {
                            C1 = 1000000 * (0.1592 / (impedance1 * frequency1))
                            // Two-way sizes the inductor from the second impedance at the same
                            // frequency1, while C1 uses the first impedance.
                            L1 = 1000 * (impedance2 / (frequency1 * 6.28))
                        }
                    }
                    12 -> {
                        // Two-way computes one capacitor-inductor pair per impedance, both at
                        // frequency1.
                        if (HighLowChecked == 3) {
                            L1 = 1000 * (impedance1 * 0.2251 / frequency1)
                            C1 = 1000000 * (0.1125 / (impedance1 * frequency1))
                            L2 = 1000 * (impedance2 * 0.2251 / frequency1)
                            C2 = 1000000 * (0.1125 / (impedance2 * frequency1))
                        } else {
                            // For example, 8 Ω at 2000 Hz gives C1 = 1e6 × 0.1125 / 16000 ≈ 7.031
                            // µF and L1 = 1000 × 0.2251 × 8 / 2000 = 0.9004 mH.
                            C1 = 1000000 * (0.1125 / (impedance1 * frequency1))
                            L1 = 1000 * (0.2251 * impedance1 / frequency1)
                            // For low and high pass frequency2 is still 0.0, so C2 and L2 come out
                            // as Infinity; neither is displayed for those filter types.
                            C2 = 1000000 * (0.1125 / (impedance1 * frequency2))
                            L2 = 1000 * (0.2251 * impedance1 / frequency2)
                        }
                    }
                    18 -> {
                        // Low pass uses only frequency1. The else branch puts C1, L1 and C2 at
                        // frequency1 and C1LP, L1LP and L2 at frequency2; high pass displays only
                        // the frequency1 values, while band pass displays the others as well.
                        if (HighLowChecked == 0) {
                            L2 = 1000 * (impedance1 * 0.0796 / frequency1)
                            C1 = 1000000 * (0.2122 / (impedance1 * frequency1))
                            L1 = 1000 * (0.2387 * impedance1 / frequency1)
                        } else {
                            C1 = 1000000 * (0.1061 / (impedance1 * frequency1))
                            L1 = 1000 * (0.1194 * impedance1 / frequency1)
                            C1LP = 1000000 * (0.2122 / (impedance1 * frequency2))
                            L1LP = 1000 * (impedance1 * 0.0796 / frequency2)
                            C2 = 1000000 * (0.3183 / (impedance1 * frequency1))
                            L2 = 1000 * (0.2387 * impedance1 / frequency2)
                        }
                    }
                    24 -> {

                        // Here impedance holds the product of impedance1 and frequency1, shared by
                        // both high-side capacitors. The LP set below uses frequency2, and this
                        // branch has no filter-type test.
                        val impedance = impedance1 * frequency1
                        C1 = 1000000 * (0.104 / impedance)
                        L1 = 1000 * (0.1009 * impedance1 / frequency1)
                        C2 = 1000000 * (0.147 / impedance)
                        L2 = 1000 * (0.4159 * impedance1 / frequency1)

                        val impedanceLP = impedance1 * frequency2
                        C1LP = 1000000 * (0.2509 / impedanceLP)
                        L1LP = 1000 * (0.2437 * impedance1 / frequency2)
                        C2LP = 1000000 * (0.0609 / impedanceLP)
                        L2LP = 1000 * (0.1723 * impedance1 / frequency2)
                    }
                }
            }
            // Linkwitz-Riley has formulas only for 12 and 24 dB.
            1 ->{ //Linkwitz Riley
                when (XoverSlopeSelected) {
                    12 -> {
                        C1 = 1000000 * (0.0796 / (impedance1 * frequency1))
                        L1 = 1000 * (0.3183 * impedance1 / frequency1)
                        // This second pair uses frequency2 and is displayed only for band pass.
                        C2 = 1000000 * (0.0796 / (impedance1 * frequency2))
                        L2 = 1000 * (0.3183 * impedance1 / frequency2)
                    }
                    24 -> {
                        C1 = 1000000 * (0.0844/(impedance1 * frequency1))
                        L1 = 1000 * (0.1*impedance1/frequency1)
                        C2 = 1000000*(0.1688/(impedance1*frequency1))
                        L2 = 1000 * (0.4501*impedance1/frequency1)

                        // Band pass puts the low-pass section at the upper frequency2. For other
                        // filter types the LP values use frequency1, so a 24 dB low pass, which
                        // displays the LP values, is cut at the single entered frequency.
                        if (HighLowChecked == 2) {
                            C1LP = 1000000 * (0.2533 / (impedance1 * frequency2))
                            L1LP = 1000 * (0.3 * impedance1 / frequency2)
                            C2LP = 1000000 * (0.0563 / (impedance1 * frequency2))
                            L2LP = 1000 * (0.15 * impedance1 / frequency2)
                        } else {
                            C1LP = 1000000 * (0.2533 / (impedance1 * frequency1))
                            L1LP = 1000 * (0.3 * impedance1 / frequency1)
                            C2LP = 1000000 * (0.0563 / (impedance1 * frequency1))
                            L2LP = 1000 * (0.15 * impedance1 / frequency1)
                        }
                    }
                }
            }
            2 -> { //Bessel
                when (XoverSlopeSelected){
                    12 -> {
                        C1 = 1000000 * (0.0912 / (impedance1 * frequency1))
                        L1 = 1000 * (0.2756 * impedance1 / frequency1)
                        C2 = 1000000 * (0.0912 / (impedance1 * frequency2))
                        L2 = 1000 * (0.2756 * impedance1 / frequency2)
                    }
                    24 -> {
                        C1 = 1000000 * (0.0702/(impedance1 * frequency1))
                        L1 = 1000 * (0.0862*impedance1/frequency1)
                        C2 = 1000000 * (0.0719 / (impedance1 * frequency1))
                        L2 = 1000 * (0.4983 * impedance1 / frequency1)
                        // Same frequency choice as the Linkwitz-Riley 24 dB branch, with different
                        // coefficients.
                        if (HighLowChecked == 2) {
                            C1LP = 1000000 * (0.2336 / (impedance1 * frequency2))
                            L1LP = 1000 * (0.3583 * impedance1 / frequency2)
                            C2LP = 1000000 * (0.0504 / (impedance1 * frequency2))
                            L2LP = 1000 * (0.1463 * impedance1 / frequency2)
                        } else {
                            C1LP = 1000000 * (0.2336 / (impedance1 * frequency1))
                            L1LP = 1000 * (0.3583 * impedance1 / frequency1)
                            C2LP = 1000000 * (0.0504 / (impedance1 * frequency1))
                            L2LP = 1000 * (0.1463 * impedance1 / frequency1)
                        }
                    }
                }
            }
            3 -> { //Chebyshev
                // Only 12 dB has a formula, and a single coefficient serves both capacitors and
                // inductors.
                if (XoverSlopeSelected == 12) {
                    C1 = 1000000 * (0.1592/(impedance1 * frequency1))
                    L1 = 1000 * (0.1592*impedance1/frequency1)
                    C2 = 1000000*(0.1592/(impedance1*frequency2))
                    L2 = 1000 * (0.1592*impedance1/frequency2)
                }
            }
        }

        //put values in text views
        val df = DecimalFormat("#.####")

        // getIdentifier returns 0 when no drawable of that name exists, and a combination without
        // a branch also keeps 0; in both cases setImageResource(0) shows no image.
        var identifier = 0
        // Chooses which values to show and in what order for each filter type. Labels do not
        // always match variable names; for example, band pass shows the LP set as C3, L3, C4 and
        // L4.
        when (HighLowChecked) {

            0 -> {
                when (XoverSlopeSelected) {
                    6 -> {
                        textView1.text = "L1: ${df.format(L1)} mH"
                        textView1.visibility = View.VISIBLE
                        // activity is non-null here through the smart cast from the activity!!
                        // above.
                        identifier = resources.getIdentifier("lp_6db_black", "drawable", activity.packageName)
                    }
                    12 -> {
                        textView1.text = "L1: ${df.format(L1)} mH"
                        textView1.visibility = View.VISIBLE
                        textView2.text = "C1: ${df.format(C1)} \u00B5F"
                        textView2.visibility = View.VISIBLE
                        identifier = resources.getIdentifier("lp_12db_black", "drawable", activity.packageName)
                    }
                    18 -> {
                        textView1.text = "L1: ${df.format(L1)} mH"
                        textView1.visibility = View.VISIBLE
                        textView2.text = "C1: ${df.format(C1)} \u00B5F"
                        textView2.visibility = View.VISIBLE
                        textView3.text = "L2: ${df.format(L2)} mH"
                        textView3.visibility = View.VISIBLE

                        identifier = resources.getIdentifier("lp_18db_black", "drawable", activity.packageName)
                    }
                    24 -> {
                        // For a 24 dB low pass the labels L1, C1, L2 and C2 show the LP-set
                        // variables, not L1, C1, L2 and C2.
                        textView1.text = "L1: ${df.format(L1LP)} mH"
                        textView1.visibility = View.VISIBLE
                        textView2.text = "C1: ${df.format(C1LP)} \u00B5F"
                        textView2.visibility = View.VISIBLE
                        textView3.text = "L2: ${df.format(L2LP)} mH"
                        textView3.visibility = View.VISIBLE
                        textView4.text = "C2: ${df.format(C2LP)} \u00B5F"
                        textView4.visibility = View.VISIBLE

                        identifier = resources.getIdentifier("lp_24db_black", "drawable", activity.packageName)
                    }
                }

                imageView.setImageResource(identifier)
            }

            1 -> {
                when (XoverSlopeSelected) {
                    6 -> {
                        textView1.text = "C1: ${df.format(C1)} \u00B5F"
                        textView1.visibility = View.VISIBLE
                        identifier = resources.getIdentifier("hp_6db_black", "drawable", activity.packageName)
                    }
                    12 -> {
                        textView1.text = "C1: ${df.format(C1)} \u00B5F"
                        textView1.visibility = View.VISIBLE
                        textView2.text = "L1: ${df.format(L1)} mH"
                        textView2.visibility = View.VISIBLE
                        identifier = resources.getIdentifier("hp_12db_black", "drawable", activity.packageName)
                    }
                    18 -> {
                        textView1.text = "C1: ${df.format(C1)} \u00B5F"
                        textView1.visibility = View.VISIBLE
                        textView2.text = "L1: ${df.format(L1)} mH"
                        textView2.visibility = View.VISIBLE
                        textView3.text = "C2: ${df.format(C2)} \u00B5F"
                        textView3.visibility = View.VISIBLE

                        identifier = resources.getIdentifier("hp_18db_black", "drawable", activity.packageName)
                    }
                    24 -> {
                        textView1.text = "C1: ${df.format(C1)} \u00B5F"
                        textView1.visibility = View.VISIBLE
                        textView2.text = "L1: ${df.format(L1)} mH"
                        textView2.visibility = View.VISIBLE
                        textView3.text = "C2: ${df.format(C2)} \u00B5F"
                        textView3.visibility = View.VISIBLE
                        textView4.text = "L2: ${df.format(L2)} mH"
                        textView4.visibility = View.VISIBLE

                        identifier = resources.getIdentifier("hp_24db_black", "drawable", activity.packageName)
                    }
                }
                imageView.setImageResource(identifier)
            }

            // Band pass sets no image inside its branch; the final setImageResource call after the
            // when supplies it.
            2 -> {
                when (XoverSlopeSelected) {
                    6 -> {
                        textView1.text = "C1: ${df.format(C1)} \u00B5F"
                        textView1.visibility = View.VISIBLE
                        textView2.text = "L1: ${df.format(L1)} mH"
                        textView2.visibility = View.VISIBLE

                        identifier = resources.getIdentifier("bp_6db_black", "drawable", activity.packageName)

                    }
                    12 -> {
                        textView1.text = "C1: ${df.format(C1)} \u00B5F"
                        textView1.visibility = View.VISIBLE
                        textView2.text = "L1: ${df.format(L1)} mH"
                        textView2.visibility = View.VISIBLE
                        textView3.text = "C2: ${df.format(C2)} \u00B5F"
                        textView3.visibility = View.VISIBLE
                        textView4.text = "L2: ${df.format(L2)} mH"
                        textView4.visibility = View.VISIBLE

                        identifier = resources.getIdentifier("bp_12db_black", "drawable", activity.packageName)
                    }
                    18 -> {
                        textView1.text = "C1: ${df.format(C1)} \u00B5F"
                        textView1.visibility = View.VISIBLE
                        textView2.text = "L1: ${df.format(L1)} mH"
                        textView2.visibility = View.VISIBLE
                        textView3.text = "C2: ${df.format(C2)} \u00B5F"
                        textView3.visibility = View.VISIBLE
                        textView4.text = "L2: ${df.format(L2)} mH"
                        textView4.visibility = View.VISIBLE
                        // At 18 dB band pass, C1LP and L1LP are shown as C3 and L3.
                        textView5.text = "C3: ${df.format(C1LP)} \u00B5F"
                        textView5.visibility = View.VISIBLE
                        textView6.text = "L3: ${df.format(L1LP)} mH"
                        textView6.visibility = View.VISIBLE
                        identifier = resources.getIdentifier("bp_18db_black", "drawable", activity.packageName)
                    }
                    24 -> {
                        textView1.text = "C1: ${df.format(C1)} \u00B5F"
                        textView1.visibility = View.VISIBLE
                        textView2.text = "L1: ${df.format(L1)} mH"
                        textView2.visibility = View.VISIBLE
                        textView3.text = "C2: ${df.format(C2)} \u00B5F"
                        textView3.visibility = View.VISIBLE
                        textView4.text = "L2: ${df.format(L2)} mH"
                        textView4.visibility = View.VISIBLE
                        textView5.text = "L3: ${df.format(L1LP)} mH"
                        textView5.visibility = View.VISIBLE
                        textView6.text = "C3: ${df.format(C1LP)} \u00B5F"
                        textView6.visibility = View.VISIBLE
                        textView7.text = "L4: ${df.format(L2LP)} mH"
                        textView7.visibility = View.VISIBLE
                        textView8.text = "C4: ${df.format(C2LP)} \u00B5F"
                        textView8.visibility = View.VISIBLE
                        identifier = resources.getIdentifier("bp_24db_black", "drawable", activity.packageName)
                    }
                }
            }

            // Two-way has display branches for 6, 12 and 18 dB; any other slope shows no values
            // and leaves identifier at 0.
            3 -> {
                Log.d(TAG,"Two way selected")
                when (XoverSlopeSelected){
                    6 -> {
                        textView1.text = "C1: ${df.format(C1)} \u00B5F"//capacitor connected to highpass
                        textView1.visibility = View.VISIBLE
                        textView2.text = "L1: ${df.format(L1)} mH" //Inductor connected to lowpass for woofer
                        textView2.visibility = View.VISIBLE

                        identifier = resources.getIdentifier("hp_lp_6db_black", "drawable", activity.packageName)
                    }
                    12 -> {
                        textView1.text = "L1: ${df.format(L1)} mH" //Inductor connected to lowpass for woofer
                        textView1.visibility = View.VISIBLE
                        textView2.text = "C1: ${df.format(C1)} \u00B5F"//capacitor connected to highpass
                        textView2.visibility = View.VISIBLE
                        textView3.text = "L2: ${df.format(L2)} mH" // Inductor connected to low-pass for tweeter
                        textView3.visibility = View.VISIBLE
                        textView4.text = "C2: ${df.format(C2)} \u00B5F" // Capacitor for h-pass protection of tweeter
                        textView4.visibility = View.VISIBLE

                        identifier = resources.getIdentifier("hp_lp_12db_black", "drawable", activity.packageName)
                    }
                    18 -> {
                        // At 18 dB two-way no values are shown, only this Snackbar, and identifier
                        // stays 0, so the image is cleared.
                        Snackbar.make(snackBarView, getString(R.string.not_implemented_yet), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show()
                    }
                }
            }

        }

        // Applies the chosen drawable for every filter type, including band pass and two-way,
        // which set none inside their branches.
        imageView.setImageResource(identifier)

    }



}
