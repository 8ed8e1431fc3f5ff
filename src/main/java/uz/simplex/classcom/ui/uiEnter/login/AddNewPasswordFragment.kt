/*
 * Shows the add_new_password layout through BaseFragment's layoutRes, and its back text pops the
 * fragment back stack to return to the previous screen; nothing happens if the fragment has no
 * manager.
 */
package uz.simplex.classcom.ui.uiEnter.login

import android.os.Bundle
import android.view.View

import kotlinx.android.synthetic.main.add_new_password.*

import uz.simplex.classcom.R
import uz.simplex.classcom.ui.global.BaseFragment

class AddNewPasswordFragment : BaseFragment() {

    override val layoutRes: Int = R.layout.add_new_password

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        tv_back.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                fragmentManager?.popBackStack()
            }
        })
    }
}
