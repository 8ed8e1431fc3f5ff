/*
 * Drives the app from a fresh install to the signed-in menu. It starts MainActivity, waits for the
 * welcome screen and taps enter, then fills and submits the login form. Once MainActivity has
 * recorded a started activity, it builds MenuActivity separately and waits for the drawer header
 * to load. It then opens the drawer. Every wait runs the main looper, so network replies reach the
 * views, and each screenshot draws the laid-out decor view.
 */
package uz.simplex.classcom

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import java.io.File
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import uz.simplex.classcom.ui.MainActivity
import uz.simplex.classcom.ui.MenuActivity

/**
 * The start command (README): runs the app in its host, Robolectric, against the web API stand-in,
 * as a first-time user, then signs in as the seed's teacher. Screenshots go to target/. Not a test.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class Launch : AppTest() {

    /**
     * Run through JUnit only so Robolectric hosts it; it asserts nothing.
     */
    @Test
    fun start() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Polls until the enter button exists, running queued main-thread work between checks.
        waitUntil { main.findViewById<Button>(R.id.enter) != null }
        screenshot(main, "welcome")
        main.findViewById<Button>(R.id.enter).performClick()
        waitUntil { main.findViewById<EditText>(R.id.edit_login_text) != null }
        main.findViewById<EditText>(R.id.edit_login_text).setText("teacher")
        main.findViewById<EditText>(R.id.edit_password_text).setText("teacher123")
        main.findViewById<Button>(R.id.button_enter).performClick()
        // Robolectric records the started intent instead of launching it, so MenuActivity is built
        // by hand below.
        waitUntil("the menu") { shadowOf(main).nextStartedActivity != null }
        val menu = Robolectric.buildActivity(MenuActivity::class.java).setup().get()
        waitUntil("the drawer header") {
            // The header keeps its placeholder name until account data arrives, so the drawer is
            // opened only after the name changes.
            menu.findViewById<TextView>(R.id.navigation_header_user_name).text != menu.getString(R.string.menu_nav_header_name)
        }
        menu.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START, false)
        // The sleep gives background replies time to arrive, and the always-true wait idles the
        // main looper once so their results are applied before drawing.
        Thread.sleep(500)
        waitUntil { true }
        screenshot(menu, "menu")
    }

    private fun screenshot(activity: Activity, name: String) {
        val view = activity.window.decorView
        // Sized from the decor view, which Robolectric lays out from the screen qualifiers in
        // @Config.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // Relative to the working directory; writing fails if target does not exist.
        val file = File("target/$name.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${file.absolutePath}")
    }
}
