/*
 * An empty view model for the L-pad screen that holds no data.
 */
package com.daldenia.calculator.ui.lpad

import androidx.lifecycle.ViewModel

class LpadViewModel : ViewModel() {

}
