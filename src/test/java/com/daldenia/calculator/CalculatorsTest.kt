/*
 * Drives each calculator screen through the navigation drawer: inputs are typed, radio buttons or
 * the calculate button are tapped, and the result text views are read. Unpaid runs check that
 * premium choices and premium calculators answer with the subscription snackbar. Premium runs
 * start with an owned yearly subscription and check worked results, the toasts for invalid input,
 * and which inputs come back after leaving a screen and returning.
 */
package com.daldenia.calculator

import android.view.View
import android.widget.ImageView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class CalculatorsTest : AppTest() {

    /**
     * Only VISIBLE counts as shown, so GONE and INVISIBLE both read as hidden.
     */
    private fun MainActivity.visible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun passiveFreePathsAndPremiumGate() {
        val activity = startApp()
        activity.open(R.id.nav_passive)
        activity.type(R.id.editTextImpedance, "8")
        activity.type(R.id.editTextFrequency, "2000")
        // With 8 ohms at 2000 Hz, the default slope and type give a 6 dB high-pass capacitor of
        // 9.95 µF, close to 1/(2π·2000·8) ≈ 9.947 µF.
        activity.click(R.id.fab2)
        assertEquals("C1: 9.95 \u00b5F", activity.text(R.id.textViewR1))
        assertNotNull(activity.findViewById<ImageView>(R.id.imageViewCrossover).drawable)

        // Tapping a radio button recomputes without the calculate button, and at 12 dB the
        // high-pass gains an inductor, shown in the second row.
        activity.click(R.id.radio12dB)
        assertEquals("L1: 0.9004 mH", activity.text(R.id.textViewR2))
        // Switching to low-pass moves the same inductor value to the first row.
        activity.click(R.id.radioLowpass)
        assertEquals("L1: 0.9004 mH", activity.text(R.id.textViewR1))
        activity.click(R.id.radio6dB)
        assertEquals("L1: 0.6369 mH", activity.text(R.id.textViewR1))

        // 18 dB, bandpass and the other crossover types need premium: results cleared, nothing computed.
        for (premiumOnly in listOf(R.id.radio18dB, R.id.radioBandpass, R.id.radioButtonBessel)) {
            activity.click(premiumOnly)
            assertEquals(activity.getString(R.string.subscription_required), activity.snackbar())
            assertEquals(false, activity.visible(R.id.textViewR1))
            // The crossover picture is removed as well as the result text.
            assertNull(activity.findViewById<ImageView>(R.id.imageViewCrossover).drawable)
        }
    }

    @Test
    fun passiveFilterTypeRowsAndPremiumBandpass() {
        // Premium is needed here because bandpass is one of the options refused to unpaid users.
        val activity = startPremiumApp()
        activity.open(R.id.nav_passive)
        activity.type(R.id.editTextImpedance, "8")
        activity.type(R.id.editTextFrequency, "2000")
        activity.type(R.id.editTextFrequency2, "4000")

        // Bandpass swaps the second impedance row for a second frequency row and relabels the
        // first frequency as the high-pass one. At 6 dB it gives a capacitor for 2000 Hz and an
        // inductor for 4000 Hz.
        activity.click(R.id.radioBandpass)
        assertEquals(true, activity.visible(R.id.tableRowFrequency2))
        assertEquals(false, activity.visible(R.id.tableRowImpedance2))
        assertEquals(activity.getString(R.string.hp_frequency), activity.text(R.id.textViewAttenuation))
        assertEquals("C1: 9.95 \u00b5F", activity.text(R.id.textViewR1))
        assertEquals("L1: 0.3185 mH", activity.text(R.id.textViewR2))

        activity.click(R.id.radio12dB)
        // At 12 dB the second inductor lands in the fourth text row.
        assertEquals("L2: 0.4502 mH", activity.text(R.id.textView4))
        assertNotNull(activity.findViewById<ImageView>(R.id.imageViewCrossover).drawable)

        // A second frequency below the first is refused.
        activity.type(R.id.editTextFrequency2, "1000")
        // A low-pass frequency of 1000 Hz below the 2000 Hz high-pass is refused with a toast, and
        // the results are hidden.
        activity.click(R.id.fab2)
        assertEquals("Lowpass Frequency needs to be greater than High-Pass Frequency", ShadowToast.getTextOfLatestToast())
        assertEquals(false, activity.visible(R.id.textViewR1))

        // Two-way mode needs its own low-pass impedance and asks for it with a toast as soon as it
        // is chosen.
        activity.click(R.id.radioButton2way)
        assertEquals(false, activity.visible(R.id.tableRowFrequency2))
        assertEquals(true, activity.visible(R.id.tableRowImpedance2))
        assertEquals("Enter the Low-pass Impedance Value", ShadowToast.getTextOfLatestToast())
        activity.type(R.id.editTextImpedance2, "4")
        // With 4 ohms for the low-pass half, the fourth row shows C2 as 14.0625 µF.
        activity.click(R.id.fab2)
        assertEquals("C2: 14.0625 \u00b5F", activity.text(R.id.textView4))
    }

    @Test
    fun passiveEmptyFieldAndRestoredInputs() {
        val activity = startApp()
        activity.open(R.id.nav_passive)
        activity.click(R.id.fab2)
        // With every field empty, the first missing value the toast names is the impedance.
        assertEquals("Enter a Impedance Value", ShadowToast.getTextOfLatestToast())

        activity.type(R.id.editTextImpedance, "8")
        activity.type(R.id.editTextFrequency, "2000")
        activity.click(R.id.radioLowpass)
        // Leaving for another calculator and coming back restores both fields and the chosen
        // filter type under the default settings these tests use.
        activity.open(R.id.nav_zobel)
        activity.open(R.id.nav_passive)
        assertEquals("8", activity.text(R.id.editTextImpedance))
        assertEquals("2000", activity.text(R.id.editTextFrequency))
        assertEquals(true, activity.findViewById<android.widget.RadioButton>(R.id.radioLowpass).isChecked)
    }

    @Test
    fun narrowBandpass() {
        val activity = startPremiumApp()
        activity.open(R.id.nav_bandpass)
        activity.type(R.id.editTextImpedance, "8")
        activity.type(R.id.editTextFrequency, "1000")
        activity.type(R.id.editTextFrequency2, "2000")
        // A narrow band from 1000 to 2000 Hz into 8 ohms, computed with the calculate button at
        // the default slope.
        activity.click(R.id.fabCalculate)
        assertEquals("C1: 9.9485 \u00b5F", activity.text(R.id.textViewR1))
        assertEquals("L1: 1.2733 mH", activity.text(R.id.textViewR2))
        assertNotNull(activity.findViewById<ImageView>(R.id.imageViewNarrow).drawable)

        activity.click(R.id.radio12dB)
        // At 12 dB the fourth row becomes a heading for the low-pass values instead of a component
        // value.
        assertEquals(activity.getString(R.string.lowpass) + " values:", activity.text(R.id.textView4))
        activity.click(R.id.radio18dB)
        // At 18 dB a third inductor appears in the fifth row.
        assertEquals("L3: 0.6366 mH", activity.text(R.id.textView5))

        activity.type(R.id.editTextFrequency2, "1000")
        activity.click(R.id.fabCalculate)
        // Equal frequencies are refused too, so the second frequency must be strictly greater than
        // the first, and here the results become GONE.
        assertEquals("Lowpass Frequency needs to be greater than  CrossoverCalculator Frequency", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.textViewR1).visibility)
    }

    @Test
    fun premiumCalculatorsRefuseUnpaid() {
        val activity = startApp()
        // Each pair is a premium calculator's drawer item and its calculate button, and the check
        // fires on the button even though the fields are empty.
        for ((item, fab) in listOf(R.id.nav_bandpass to R.id.fabCalculate, R.id.nav_zobel to R.id.fabCalculate_CrossoverThreeActivity,
                R.id.nav_load to R.id.fab3, R.id.nav_lpad to R.id.floatingActionButtonCalculate, R.id.nav_frequency to R.id.fab)) {
            activity.open(item)
            activity.click(fab)
            assertEquals(activity.getString(R.string.subscription_required), activity.snackbar())
        }
    }

    @Test
    fun zobel() {
        val activity = startPremiumApp()
        activity.open(R.id.nav_zobel)
        activity.type(R.id.editTextDC_Resistance, "6.4")
        activity.type(R.id.editTextVoiceCoilInductance, "0.64")
        activity.click(R.id.fabCalculate_CrossoverThreeActivity)
        // These results agree with R = 1.25 × 6.4 = 8 ohms and C = 0.64 mH / 8² = 10 µF.
        assertEquals("C: 10 \u00b5F", activity.text(R.id.textViewR1))
        assertEquals("R: 8 ohms", activity.text(R.id.textViewR2))

        activity.type(R.id.editTextVoiceCoilInductance, "")
        activity.click(R.id.fabCalculate_CrossoverThreeActivity)
        assertEquals("Enter a Voice-Coil Inductance value", ShadowToast.getTextOfLatestToast())
        // A missing field gives a toast naming that field and empties the result text instead of
        // hiding it.
        assertEquals("", activity.text(R.id.textViewR1))
    }

    @Test
    fun loadSkipsBlankFieldsAndRestoresInputs() {
        val activity = startPremiumApp()
        activity.open(R.id.nav_load)
        activity.type(R.id.editText1, "4")
        activity.type(R.id.editText3, "4")
        activity.click(R.id.fab3)
        // Only fields 1 and 3 are filled and the blank fields are skipped, which leaves two 4-ohm
        // loads in parallel: 1 / (1/4 + 1/4) = 2.0.
        assertEquals("Total impedance: 2.0", activity.text(R.id.textViewR1))
        // A field holding only a decimal point is refused, not a crash.
        activity.type(R.id.editText4, ".")
        activity.click(R.id.fab3)
        assertEquals("Enter a Impedance Value", ShadowToast.getTextOfLatestToast())
        // The result is hidden as INVISIBLE, so its space in the layout stays.
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.textViewR1).visibility)

        activity.open(R.id.nav_zobel)
        activity.open(R.id.nav_load)
        assertEquals("4", activity.text(R.id.editText3))
        // Filled fields come back and blank ones stay blank.
        assertEquals("", activity.text(R.id.editText2))
    }

    @Test
    fun lpad() {
        val activity = startPremiumApp()
        activity.open(R.id.nav_lpad)
        activity.type(R.id.editTextImpedance, "8")
        activity.type(R.id.editTextAttenuation, "6")
        activity.click(R.id.floatingActionButtonCalculate)
        // These values agree with k = 10^(−6/20) ≈ 0.501, which gives R1 = 8(1 − k) ≈ 3.99 and R2
        // = 8k/(1 − k) ≈ 8.04.
        assertEquals("R1: 4 ohms", activity.text(R.id.textViewR1))
        assertEquals("R2: 8.04 ohms", activity.text(R.id.textViewR2))
        assertNotNull(activity.findViewById<ImageView>(R.id.imageViewLpad).drawable)

        activity.type(R.id.editTextAttenuation, "")
        activity.click(R.id.floatingActionButtonCalculate)
        assertEquals("Need to fill in values", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.textViewR1).visibility)
    }

    @Test
    fun frequency() {
        val activity = startPremiumApp()
        activity.open(R.id.nav_frequency)
        activity.type(R.id.editTextImpedance, "8")
        activity.type(R.id.editTextAttenuation, "10")
        activity.type(R.id.editTextInductor, "0")
        activity.click(R.id.fab)
        // With the inductor at 0 only the capacitor cut-off is shown: 10 µF on 8 ohms gives
        // 1/(2π·8·10e-6) ≈ 1989 Hz, and the second result stays hidden.
        assertEquals(activity.getString(R.string.capacitor_cut_off) + " 1989 Hz", activity.text(R.id.textViewR1))
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.textViewR2).visibility)

        activity.type(R.id.editTextInductor, "0.64")
        activity.click(R.id.radio12dB)
        assertEquals(false, activity.findViewById<View>(R.id.editTextImpedance).isEnabled)
        // At 12 dB the impedance field is disabled and the cut-off comes from 0.64 mH with 10 µF:
        // 1/(2π·√(0.64e-3·10e-6)) ≈ 1989 Hz.
        assertEquals(activity.getString(R.string.frequency_cut_off) + " 1989 Hz", activity.text(R.id.textViewR1))

        activity.type(R.id.editTextAttenuation, "x")
        activity.click(R.id.fab)
        assertEquals("Enter a Capacitor value or leave at zero.", ShadowToast.getTextOfLatestToast())
        // On this screen editTextAttenuation holds the capacitor value, and a non-number is
        // refused and reset to 0.
        assertEquals("0", activity.text(R.id.editTextAttenuation))
    }
}
