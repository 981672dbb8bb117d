/*
 * An empty view model for the graphing screen that holds no data.
 */
package com.daldenia.calculator.ui.graphing

import androidx.lifecycle.ViewModel

class GraphingViewModel : ViewModel() {

}
