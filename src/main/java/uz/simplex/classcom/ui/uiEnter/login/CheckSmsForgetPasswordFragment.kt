/*
 * Lets the user finish a forgotten-password reset: it shows the login and phone number passed as
 * arguments, checks that the two new-password fields match, and sends the SMS code, login,
 * password and phone to the server through setNewPassword. The request runs on the IO scheduler
 * and reports on the main thread. On success it shows a toast and replaces the screen with
 * LoginFragment, and on failure it shows an error toast. Subscriptions are kept in cd, which
 * onStop clears, and the doOnDispose hook stores a re-send in cancelled so that onStart can repeat
 * a request that a stop cut off.
 */
package uz.simplex.classcom.ui.uiEnter.login

import android.os.Bundle
import android.view.View
import android.widget.Toast

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.check_sms_fragment.view.*

import uz.simplex.classcom.R
import uz.simplex.classcom.extension.replaceFragment
import uz.simplex.classcom.models.retrofitModels.registerModels.UserModel
import uz.simplex.classcom.retrofit.ClassComClient
import uz.simplex.classcom.retrofit.ClassComInterface
import uz.simplex.classcom.ui.global.BaseFragment

class CheckSmsForgetPasswordFragment : BaseFragment() {

    override val layoutRes: Int = R.layout.check_sms_fragment
    private val cd = CompositeDisposable()
    // Requests that onStop cancelled while in flight; onStart sends them again.
    private val cancelled = ArrayList<() -> Unit>()
    private lateinit var code: String
    private lateinit var newPassword: String
    private lateinit var againPassword: String
    private lateinit var classComInterface: ClassComInterface

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        classComInterface = ClassComClient.Static.getInstance()

        //Set user data
        requireView().tv_ur_login.setText(arguments?.getString("userLogin"))
        // A missing argument gives null here, which leaves the field empty, and the text of these
        // fields is later read back into the request.
        requireView().tv_ur_phoneNumber.setText(arguments?.getString("userPhoneNumber"))

        //Check button
        requireView().btn_check.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                code = requireView().edt_sms_code.text.toString()
                newPassword = requireView().et_login_text.text.toString()
                againPassword = requireView().et_password_text.text.toString()

                // Both password fields must be non-empty and equal. For example, "abc" and "abc"
                // pass, while "abc" and "abd", or two empty fields, put the msg error on both
                // fields. The SMS code is sent as typed, without a check.
                if (newPassword.length > 0 && againPassword.length > 0 && newPassword == againPassword) {
                    requireView().btn_check.startAnimation {
                        requireView().btn_check.background = resources.getDrawable(R.drawable.background_button_enter)
                        // The confirmed password goes into the request, and the login and phone
                        // are read from the displayed fields rather than from the arguments.
                        val data = UserModel(
                            code,
                            requireView().tv_ur_login.text.toString(),
                            againPassword,
                            requireView().tv_ur_phoneNumber.text.toString()
                        )
                        checkMessage(data)
                    }
                } else {
                    requireView().et_login_text.setError(resources.getString(R.string.msg))
                    requireView().et_password_text.setError(resources.getString(R.string.msg))
                }
            }
        })
    }

    /*update new password*/
    internal fun checkMessage(data: UserModel) {
        val disposable = classComInterface.setNewPassword(data)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnDispose { cancelled.add { checkMessage(data) } }
            .subscribe(object : Consumer<String?>{
                override fun accept(t: String?) {
                    Toast.makeText(requireActivity(), R.string.toast, Toast.LENGTH_LONG).show()
                    requireView().btn_check.revertAnimation()
                    // The screen changes only on success, so after an error the user stays here
                    // and can press the button again.
                    addFragment()
                }
            }, object : Consumer<Throwable>{
                override fun accept(t: Throwable?) {
                    Toast.makeText(requireActivity(), R.string.toast_error, Toast.LENGTH_LONG).show()
                    requireView().btn_check.revertAnimation()
                }
            })
        cd.add(disposable)
    }

    private fun addFragment() {
        val fragment = LoginFragment()
        fragmentManager?.let {
            it.replaceFragment(R.id.container, fragment, false)
        }
    }

    override fun onStart() {
        super.onStart()
        // Each stored re-send calls checkMessage again, which adds a new disposable to cd. The
        // list is cleared afterwards so that no request is repeated on a later start.
        cancelled.forEach { it.invoke() }
        cancelled.clear()
    }

    override fun onStop() {
        super.onStop()
        // clear() disposes pending requests (onStart sends them again) but keeps the container
        // usable for requests made after the fragment restarts.
        cd.clear()
    }
}
