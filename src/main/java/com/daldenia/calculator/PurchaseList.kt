package com.daldenia.calculator

/**
 * One row of the purchase list: a header and its text.
 */
class PurchaseList(val header: String, val text: String)
