/*
 * Empty ViewModel obtained by PurchasingFragment; it keeps no state.
 */
package com.daldenia.calculator.ui.purchasing

import androidx.lifecycle.ViewModel

class PurchasingViewModel : ViewModel()
