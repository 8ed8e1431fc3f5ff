/*
 * Enumerates three display states: gone, left visible or right visible.
 */
package uz.simplex.classcom.ui.uiMain.adapters

enum class ButtonsState {
    GONE,
    LEFT_VISIBLE,
    RIGHT_VISIBLE
}
