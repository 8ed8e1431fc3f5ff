/*
 * Top-level MainActivity helpers for the entry-screen tests. tap performs the click and then
 * drains the main looper, so posted work and fragment transactions land before the next check;
 * type only sets the text.
 */
package uz.simplex.classcom.ui.uiEnter

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import uz.simplex.classcom.R
import uz.simplex.classcom.ui.MainActivity

/** What a user does on the welcome, login and password-reset screens. */
fun launchMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun MainActivity.tap(id: Int) {
    findViewById<View>(id).performClick()
    idle()
}

fun MainActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

/**
 * The fragment in R.id.container, or null when none is attached.
 */
val MainActivity.shown get() = supportFragmentManager.findFragmentById(R.id.container)
