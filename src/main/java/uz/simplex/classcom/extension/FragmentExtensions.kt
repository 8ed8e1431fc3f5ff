package uz.simplex.classcom.extension

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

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
