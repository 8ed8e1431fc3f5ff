/*
 * A single callback, registerClickBtn, that takes no arguments and returns nothing.
 */
package uz.simplex.classcom.common

interface RegisterBtnClickListener {
    fun registerClickBtn()
}
