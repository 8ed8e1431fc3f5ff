/*
 * Shows the information screen from its layout, with no logic of its own.
 */
package uz.simplex.classcom.ui.uiMain.user

import uz.simplex.classcom.R
import uz.simplex.classcom.ui.global.BaseFragment

class InformationFragment : BaseFragment() {

    override val layoutRes: Int = R.layout.fragment_information
}
