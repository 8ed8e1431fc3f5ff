@file:JvmName("SelectPaymentFragmentKt")

package uz.simplex.classcom.ui.uiEnter.register

/**
 * These are private to this file. "ID", "LANG" and "AMOUNT" match the extra keys written in
 * paycomPayment.
 */
private const val EXTRA_ID = "ID"

private const val EXTRA_RESULT = "RESULT"

private const val EXTRA_SAVE = "SAVE"

private const val EXTRA_LANG = "LANG"

private const val EXTRA_AMOUNT = "AMOUNT"
