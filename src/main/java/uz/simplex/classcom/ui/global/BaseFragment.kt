/*
 * Base screen whose subclass names only its layout; onCreateView inflates it unattached, leaving
 * the fragment manager to attach it.
 */
package uz.simplex.classcom.ui.global

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

/**
 * Each screen names its layout; this inflates it.
 */
abstract class BaseFragment : Fragment() {
    /**
     * Read in onCreateView, so it must hold a valid layout id before the view is created.
     */
    abstract val layoutRes: Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutRes, container, false)
}
