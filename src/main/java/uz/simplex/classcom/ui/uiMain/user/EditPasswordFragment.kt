/*
 * Lets the user set a new password: a button click reads two text fields, flags each one that is
 * empty or too short, and sends the password only when both match. The request runs on an IO
 * thread and reports failure by a toast on the main thread. Its subscription is held in a
 * composite that is cleared when the fragment stops.
 */
package uz.simplex.classcom.ui.uiMain.user

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import com.google.android.material.textfield.TextInputEditText

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import uz.simplex.classcom.R
import uz.simplex.classcom.models.retrofitModels.registerModels.PasswordData
import uz.simplex.classcom.retrofit.ClassComClient
import uz.simplex.classcom.retrofit.ClassComInterface
import uz.simplex.classcom.ui.global.BaseFragment

class EditPasswordFragment : BaseFragment() {
    override val layoutRes: Int = R.layout.fragment_edit_password
    /**
     * Assigned in onViewCreated before the click listener is attached, so setRequestNewPassword
     * always finds it set.
     */
    private lateinit var classComInterface: ClassComInterface
    private val cd = CompositeDisposable()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        classComInterface = ClassComClient.Static.getInstance()
        requireView().findViewById<Button>(R.id.button_edit2).setOnClickListener {
            setUpPassword()
        }
    }

    private fun setUpPassword() {
        val password1 = requireView().findViewById<TextInputEditText>(R.id.edit_login_text2).text.toString()
        setMessage(password1, requireView().findViewById<TextInputEditText>(R.id.edit_login_text2))
        val password2 = requireView().findViewById<TextInputEditText>(R.id.edit_password_text2).text.toString()
        // Both fields are checked before the match test, so each shows its own error; for example,
        // "abc" and "abcde" flags only the first field and sends nothing.
        setMessage(password2, requireView().findViewById<TextInputEditText>(R.id.edit_password_text2))

        // The request goes out only when both fields hold the same text of 5 characters or more.
        if (password1 == password2 && password1.length >= 5) {
            setRequestNewPassword(PasswordData(password2))
        }
    }

    private fun setRequestNewPassword(data: PasswordData) {
        val disposable: Disposable = classComInterface.setPassword(data)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ }, {
                Toast.makeText(requireContext(), R.string.toast_error, Toast.LENGTH_SHORT).show()
            })
        cd.add(disposable)
    }

    override fun onStop() {
        super.onStop()
        // clear disposes any pending request so its callback cannot run after the fragment has
        // stopped, while the composite stays usable for later clicks.
        cd.clear()
    }

    // Shows an error on the field when the text is empty or shorter than 5 characters
    private fun setMessage(str: String, edt: EditText) {
        if (str.length==0){
            edt.error = resources.getString(R.string.msg)
        }else if (str.length < 5){
            edt.error = resources.getString(R.string.msg_password)
        }
    }
}
