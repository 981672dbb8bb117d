/*
 * Empty ViewModel obtained by ViewPdfDocumentFragment; it keeps no state.
 */
package com.daldenia.calculator.ui.viewpdfdocument

import androidx.lifecycle.ViewModel

class ViewPdfDocumentViewModel : ViewModel()
