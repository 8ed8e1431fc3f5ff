/*
 * Hosts a two-page swipeable menu. Once the view exists, it builds a SectionsPagerAdapter over a
 * GraphFragment and an OrganizerFragment and attaches it to the ViewPager. It then links the
 * TabLayout, so selecting a tab switches the page and swiping moves the tab.
 */
package uz.simplex.classcom.ui.uiMain.menu

import android.os.Bundle
import android.view.View

import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import uz.simplex.classcom.R
import uz.simplex.classcom.ui.global.BaseFragment
import uz.simplex.classcom.ui.uiMain.adapters.SectionsPagerAdapter
import uz.simplex.classcom.ui.uiMain.menu.homePage.GraphFragment
import uz.simplex.classcom.ui.uiMain.menu.homePage.OrganizerFragment

class MenuTabLayoutFragment : BaseFragment() {
    override val layoutRes: Int = R.layout.menu_layout

    private lateinit var sectionsPagerAdapter: SectionsPagerAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The pages go to childFragmentManager, so they belong to this fragment. activity!! throws
        // if the fragment is not attached.
        sectionsPagerAdapter = SectionsPagerAdapter(activity!!, childFragmentManager, listOf(GraphFragment(), OrganizerFragment()))
        val viewPager: ViewPager = view.findViewById(R.id.menu_view_pager)
        viewPager.adapter = sectionsPagerAdapter
        requireView().findViewById<TabLayout>(R.id.menu_tabs).setupWithViewPager(viewPager)
    }
}
