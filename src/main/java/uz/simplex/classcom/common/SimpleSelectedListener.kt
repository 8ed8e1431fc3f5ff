package uz.simplex.classcom.common

import android.widget.AdapterView

/**
 * An item-selected listener whose subclasses override only onItemSelected.
 */
abstract class SimpleSelectedListener : AdapterView.OnItemSelectedListener {
    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
