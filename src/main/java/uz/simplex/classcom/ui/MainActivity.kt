/*
 * Hosts the sign-in and registration screens in one container and hands off to MenuActivity once
 * the user is registered. onCreate checks the cached registration flag: when it is unset, a fresh
 * start shows EnterFragment; otherwise the activity starts MenuActivity and finishes. Fragments
 * call back through the listener interfaces. registerClickBtn swaps in RegisterFragment, onClick
 * marks the user registered and moves to the menu, and appClickBtn recreates the activity. Back
 * presses go to the shown fragment first.
 */
package uz.simplex.classcom.ui

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import uz.simplex.classcom.R
import uz.simplex.classcom.common.EnterBtnClickListener
import uz.simplex.classcom.common.OnBackPressedListener
import uz.simplex.classcom.common.RegisterBtnClickListener
import uz.simplex.classcom.common.SetAppThemeBtnClickListener
import uz.simplex.classcom.extension.replaceFragment
import uz.simplex.classcom.ui.global.cache.CacheData
import uz.simplex.classcom.ui.uiEnter.enter.EnterFragment
import uz.simplex.classcom.ui.uiEnter.register.RegisterFragment
import uz.simplex.classcom.ui.uiMain.user.LocaleHelper

class MainActivity : AppCompatActivity(),
    EnterBtnClickListener,
    RegisterBtnClickListener,
    SetAppThemeBtnClickListener {

    private var manager: FragmentManager = supportFragmentManager

    override fun appClickBtn() {
        // recreate() rebuilds the activity, so onCreate applies the persisted locale again to the
        // new views.
        recreate()
    }

    override fun registerClickBtn() {
        replaceFragment(supportFragmentManager, R.id.container, RegisterFragment(), true)
    }

    override fun onClick() {

        // The flag is set before leaving, so a later launch of this activity goes straight to
        // MenuActivity from onCreate.
        CacheData.Statics.cacheData.isUserRegistered = true
        // Each fragment is removed in its own transaction, and these commits run asynchronously.
        // The activity finishes, so a reply that arrives after its state was saved loses nothing.
        for (fragment in manager.fragments) {
            manager.beginTransaction().remove(fragment).commitAllowingStateLoss()
        }
        startActivity(Intent(this, MenuActivity::class.java))
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // The persisted locale is applied before any fragment is added. A recreated activity keeps
        // the screen that the fragment manager restored.
        LocaleHelper.setLocale(this, LocaleHelper.getPersistedData())
        if (!CacheData.Statics.cacheData.isUserRegistered) {
            if (savedInstanceState == null) replaceFragment(supportFragmentManager, R.id.container, EnterFragment())
        } else {
            startActivity(Intent(this, MenuActivity::class.java))
            finish()
        }
        // The connectivity check runs on both branches, so the toast can appear even while the
        // activity is finishing.
        if (!isOnline()) {
            val toast = Toast.makeText(
                this,
                resources.getString(R.string.internet_msg),
                Toast.LENGTH_LONG
            )
            toast.show()
        }
    }


    private fun isOnline(): Boolean {
        val connectivityManager: ConnectivityManager =
            getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
        // A network that is still connecting counts as online; with no active network, networkInfo
        // is null and the result is false.
        if (networkInfo != null && networkInfo.isConnectedOrConnecting) {
            return true
        }
        return false
    }

    override fun onBackPressed() {
        (supportFragmentManager.findFragmentById(R.id.container) as? OnBackPressedListener)
            ?.let {
                // res is the negation of onBack(), so the default back handling runs only when
                // onBack() returns true, and the log shows the negated value.
                val res = !it.onBack()
                if (!res) super.onBackPressed()
                Log.d("CheckServerBackListener", res.toString())
            }

    }

}
