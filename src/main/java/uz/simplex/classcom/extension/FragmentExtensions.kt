package uz.simplex.classcom.extension

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import uz.simplex.classcom.R

/**
 * Puts f into the container id, on the back stack when isAddBackStack is true.
 */
fun FragmentManager.replaceFragment(id: Int, f: Fragment, isAddBackStack: Boolean = false) {
    val transaction = beginTransaction().replace(id, f)
    if (isAddBackStack) transaction.addToBackStack(null)
    transaction.commit()
}

@JvmName("replaceFragmentIn")
fun replaceFragment(manager: FragmentManager, id: Int, f: Fragment, isAddBackStack: Boolean = false) =
    manager.replaceFragment(id, f, isAddBackStack)

/**
 * Opens url in an app that views it; a missing link, or one that no app can open, is reported
 * instead.
 */
fun Fragment.viewLink(url: String?) {
    try {
        if (!url.isNullOrEmpty()) return startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    } catch (e: ActivityNotFoundException) {
    }
    Toast.makeText(requireContext(), R.string.link_unavailable, Toast.LENGTH_SHORT).show()
}
