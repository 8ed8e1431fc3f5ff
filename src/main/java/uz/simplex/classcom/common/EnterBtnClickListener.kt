/*
 * A single callback that takes no arguments and returns nothing.
 */
package uz.simplex.classcom.common

interface EnterBtnClickListener {
    fun onClick()
}
