package uz.simplex.classcom.ui.uiEnter.register

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import uz.simplex.classcom.AppTest
import uz.simplex.classcom.R
import uz.simplex.classcom.ui.MainActivity

/** Launches the app and taps "Registration" on the welcome screen; returns once regions and courses have loaded. */
fun AppTest.openRegistration(): MainActivity {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    shadowOf(Looper.getMainLooper()).idle()
    activity.tap(R.id.registration)
    waitUntil("regions and courses") { activity.rows(R.id.sp_profile_region) > 1 && activity.rows(R.id.sp_profile_subject) > 1 }
    return activity
}

/** Fills the form right: region "город Ташкент", its first district, course "Русский язык", the agreement ticked. */
fun AppTest.fillForm(activity: Activity, login: String) {
    activity.type(R.id.edt_profile_name, "Ivan")
    activity.type(R.id.edt_profile_surname, "Petrov")
    activity.type(R.id.edt_profile_login, login)
    activity.type(R.id.edt_profile_phone, "901234567")
    activity.type(R.id.edt_profile_password, "secret1")
    activity.type(R.id.edt_profile_add_again_password, "secret1")
    activity.pick(R.id.sp_profile_region, 14)
    waitUntil("districts") { activity.rows(R.id.sp_profile_district) > 1 }
    activity.pick(R.id.sp_profile_district, 1)
    activity.pick(R.id.sp_profile_subject, 1)
    activity.tap(R.id.check_user)
}

/** Registers [login] through the form; returns once the payment choice is shown. */
fun AppTest.register(login: String): MainActivity {
    val activity = openRegistration()
    fillForm(activity, login)
    activity.tap(R.id.btn_registration)
    waitUntil("the payment choice") { activity.shown() is SelectPaymentFragment }
    return activity
}

fun MainActivity.shown() = supportFragmentManager.findFragmentById(R.id.container)

fun Activity.tap(id: Int) {
    findViewById<View>(id).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

/**
 * Selects a row as the framework does on a device: one listener call, with the row's view. (The host's
 * setSelection(int) also calls the listener itself, without a view, so a region would load its districts twice.)
 */
fun Activity.pick(id: Int, position: Int) {
    findViewById<Spinner>(id).setSelection(position, false)
    shadowOf(Looper.getMainLooper()).idle()
}

fun Activity.rows(id: Int) = findViewById<Spinner>(id)?.adapter?.count ?: 0
