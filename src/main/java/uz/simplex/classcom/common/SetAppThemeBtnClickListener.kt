/*
 * A single callback, appClickBtn, that takes no arguments and returns nothing.
 */
package uz.simplex.classcom.common

interface SetAppThemeBtnClickListener {
    fun appClickBtn()
}
