package uz.simplex.classcom.ui.uiMain.adapters

import uz.simplex.classcom.R

/**
 * Tab titles indexed by page position. Their order must match the pager's fragment list.
 */
internal val TAB_TITLES = arrayOf(
    R.string.menu_tab_text_1,
    R.string.menu_tab_text_2
)
