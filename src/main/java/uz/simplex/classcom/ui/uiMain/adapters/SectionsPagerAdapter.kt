/*
 * Supplies the fragments of a two-tab pager and their titles, taking both by the same position:
 * the fragment from list and the string resource from TAB_TITLES.
 */
package uz.simplex.classcom.ui.uiMain.adapters

import android.content.Context
import android.util.Log

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import uz.simplex.classcom.R

internal val TAB_TITLES = arrayOf(
    R.string.menu_tab_text_1,
    R.string.menu_tab_text_2
)

/**
 * A [FragmentPagerAdapter] that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
class SectionsPagerAdapter(private val context: Context, fm: FragmentManager, private val list: List<Fragment>) :
    FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {

        Log.d("positionPager", position.toString())

        return list[position]
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return context.resources.getString(TAB_TITLES[position])
    }

    // The count is fixed at two, the number of entries in TAB_TITLES, so list is asked only for
    // positions 0 and 1.
    override fun getCount(): Int {
        return 2
    }
}
