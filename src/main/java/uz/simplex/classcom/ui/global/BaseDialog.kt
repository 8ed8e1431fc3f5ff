/*
 * Lets each dialog subclass name only its layout resource; onCreateView inflates it without
 * attaching it to the container.
 */
package uz.simplex.classcom.ui.global

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment

/**
 * Each dialog names its layout; this inflates it.
 */
abstract class BaseDialog : DialogFragment() {
    /**
     * Read each time the dialog's view is created, so it must return a valid layout id.
     */
    abstract fun getLayoutRes(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutRes(), container, false)
}
