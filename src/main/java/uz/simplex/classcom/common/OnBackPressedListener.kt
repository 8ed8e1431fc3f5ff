package uz.simplex.classcom.common

/**
 * Asked by MainActivity on Back: true lets the activity go back, false means the press was used.
 */
interface OnBackPressedListener {
    fun onBack(): Boolean
}
