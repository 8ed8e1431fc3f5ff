/*
 * A single callback that is handed a new font size as a Float.
 */
package uz.simplex.classcom.common

interface OnFontChangedListener {
    fun onFontChanged(font: Float)
}
