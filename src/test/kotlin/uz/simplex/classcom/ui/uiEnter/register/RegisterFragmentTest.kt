/*
 * Tests the registration form opened from the welcome screen: its initial spinner prompts, a full
 * registration that ends on the payment choice and then signs in, field-by-field validation, the
 * consultants dialog, and recovery when the region and course lists fail to load. Load failures
 * are caused by stopping the server and restarting it on the same port. TestSchedulers hold
 * individual requests, so the test decides which reply lands while the server is down or up.
 */
package uz.simplex.classcom.ui.uiEnter.register

import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import uz.simplex.classcom.AppTest
import uz.simplex.classcom.R
import uz.simplex.classcom.ui.MainActivity
import uz.simplex.classcom.ui.MenuActivity
import uz.simplex.classcom.ui.uiEnter.enter.EnterFragment
import uz.simplex.classcom.ui.uiMain.ConsultantDialogFragment

class RegisterFragmentTest : AppTest() {
    /**
     * The general toast that every rejected submit below shows next to the field's own error,
     * compared as literal text.
     */
    private val fillEveryField = "Все поля должно быть заполнено"

    @Test
    fun registersAnAccountThatThenSignsIn() {
        val activity = openRegistration()
        val region = activity.findViewById<Spinner>(R.id.sp_profile_region)
        val district = activity.findViewById<Spinner>(R.id.sp_profile_district)
        assertEquals(activity.getString(R.string.select_product1), region.selectedItem.toString())
        assertEquals(activity.getString(R.string.select_product3), activity.findViewById<Spinner>(R.id.sp_profile_subject).selectedItem)
        // Before a region is picked, the district spinner holds nothing but its prompt.
        assertEquals(listOf(activity.getString(R.string.select_product2)), (0 until district.count).map { district.getItemAtPosition(it).toString() })

        fillForm(activity, "ivanreg")
        assertEquals("998 (90) 123-45-67", activity.findViewById<EditText>(R.id.edt_profile_phone).text.toString())
        assertEquals("Юнусабадский район", district.selectedItem.toString())
        activity.tap(R.id.btn_registration)
        waitUntil("the payment choice") { activity.shown() is SelectPaymentFragment }
        // The payment screen receives the new login under paymentLogin.
        assertEquals("ivanreg", activity.shown()!!.requireArguments().getString("paymentLogin"))

        // A fresh MainActivity signs in with the login just registered and the password secret1,
        // which proves the account was stored.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        main.tap(R.id.enter)
        main.type(R.id.edit_login_text, "ivanreg")
        main.type(R.id.edit_password_text, "secret1")
        main.tap(R.id.button_enter)
        waitUntil("the menu") { shadowOf(main).nextStartedActivity?.component?.className == MenuActivity::class.java.name }
    }

    @Test
    fun eachHarmlessMistakeShowsItsMessageAndSendsNothing() {
        val activity = openRegistration()
        fillForm(activity, "ivanmistake")
        // Each mistake is checked alone: the toast record is cleared and one field is made wrong.
        // After the checks the right value is put back, so the next mistake starts from a valid
        // form.
        fun mistake(field: Int, wrong: String, right: String, message: Int) {
            ShadowToast.reset()
            activity.type(field, wrong)
            activity.tap(R.id.btn_registration)
            assertEquals(activity.getString(message), activity.findViewById<EditText>(field).error.toString())
            assertEquals(fillEveryField, ShadowToast.getTextOfLatestToast())
            activity.type(field, right)
        }
        mistake(R.id.edt_profile_login, "иван", "ivanmistake", R.string.msg_login_reg)
        // The repeat is set to abcd first, so the short password fails its own rule rather than
        // the match.
        activity.type(R.id.edt_profile_add_again_password, "abcd")
        mistake(R.id.edt_profile_password, "abcd", "secret1", R.string.password_msg)
        mistake(R.id.edt_profile_add_again_password, "secret2", "secret1", R.string.confirm_msg)
        mistake(R.id.edt_profile_name, "", "Ivan", R.string.msg)

        ShadowToast.reset()
        // Flipping check_user makes the agreement check fail; its toast appears among those shown,
        // with the general one last.
        activity.tap(R.id.check_user)
        activity.tap(R.id.btn_registration)
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.checkBox_msg)))
        assertEquals(fillEveryField, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun retryReloadsTheListsOnceTheServerIsBack() {
        val port = server.port
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // With the server down, opening the form makes the list loads fail, and a snackbar with a
        // retry action appears.
        server.stop()
        try {
            activity.tap(R.id.registration)
            waitUntil("the snackbar") { activity.findViewById<Button>(com.google.android.material.R.id.snackbar_action) != null }
            // The extra wait lets every failing load finish before the server comes back, so none
            // succeeds by accident.
            Thread.sleep(500)
            shadowOf(Looper.getMainLooper()).idle()
        } finally {
            // Restarting on the same port keeps the address the client already uses valid.
            server.start(port)
        }
        assertEquals(0, activity.rows(R.id.sp_profile_region))
        activity.tap(com.google.android.material.R.id.snackbar_action)
        waitUntil("regions and courses") { activity.rows(R.id.sp_profile_region) == 15 && activity.rows(R.id.sp_profile_subject) == 7 }
        // Picking region position 14 starts a district load, which must yield 4 rows.
        activity.findViewById<Spinner>(R.id.sp_profile_region).setSelection(14)
        shadowOf(Looper.getMainLooper()).idle()
        waitUntil("the region's districts") { activity.rows(R.id.sp_profile_district) == 4 }
    }

    @Test
    fun phoneIconListsConsultantsAndBackLeaves() {
        val activity = openRegistration()
        activity.tap(R.id.iv_phone)
        // The phone icon shows a ConsultantDialogFragment under the tag alertDialog.
        val dialog = activity.supportFragmentManager.findFragmentByTag("alertDialog") as ConsultantDialogFragment
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.list_const)
        assertEquals(14, list.adapter!!.itemCount)
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals("http://telegram.me/consultant_c", shadowOf(activity).nextStartedActivity.dataString)
        dialog.dismiss()
        activity.tap(R.id.ic_back)
        assertTrue(activity.shown() is EnterFragment)
    }

    private fun ActivityController<MainActivity>.leaveAndReturn() {
        pause().stop()
        // Advancing the main looper by a second while stopped lets delayed work run before the
        // activity returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        restart().resume()
        shadowOf(Looper.getMainLooper()).idle()
    }
    /**
     * The snackbar's action button, or null while no snackbar is shown.
     */
    private val MainActivity.retry get() = findViewById<Button>(com.google.android.material.R.id.snackbar_action)

    @Test
    fun eachRetryResendsOnlyWhatFailedSinceTheLastOne() {
        val port = server.port
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val io = TestScheduler()
        val courses = TestScheduler()
        var sent = 0
        // The 4th request (the courses, sent again by the first retry) waits until the server is back.
        RxJavaPlugins.setIoSchedulerHandler { if (++sent == 4) courses else io }
        fun answer() = io.triggerActions().also { shadowOf(Looper.getMainLooper()).idle() }
        try {
            server.stop()
            try {
                activity.tap(R.id.registration)
                answer()
                activity.tap(com.google.android.material.R.id.snackbar_action)
                // Apart from the held courses request, the first retry's requests are answered
                // while the server is still down, so they fail again.
                answer()
            } finally {
                server.start(port)
            }
            // Released after the restart, the held courses request succeeds and fills the subject
            // spinner.
            courses.triggerActions()
            waitUntil("courses") { activity.rows(R.id.sp_profile_subject) == 7 }
            sent = 0
            activity.tap(com.google.android.material.R.id.snackbar_action)
            // Only the regions load still failed, so the second retry sends exactly one request.
            assertEquals(1, sent)
            answer()
            waitUntil("regions") { activity.rows(R.id.sp_profile_region) == 15 }
        } finally {
            RxJavaPlugins.reset()
        }
    }

    @Test
    fun leavingTheScreenKeepsItsLoadsAndRetryPrompt() {
        val port = server.port
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val io = TestScheduler()
        RxJavaPlugins.setIoSchedulerHandler { io }
        try {
            main.get().tap(R.id.registration)
            // Leaving while loads are held checks that they are still delivered after returning;
            // the server is stopped only afterwards so that they fail.
            main.leaveAndReturn()
            server.stop()
            io.triggerActions()
            waitUntil("the snackbar") { main.get().retry != null }
            // The retry prompt must outlive a second leave and return, since it is tapped below
            // after the plugins are reset.
            main.leaveAndReturn()
        } finally {
            server.start(port)
            RxJavaPlugins.reset()
        }
        main.get().tap(com.google.android.material.R.id.snackbar_action)
        waitUntil("regions and courses") { main.get().rows(R.id.sp_profile_region) == 15 && main.get().rows(R.id.sp_profile_subject) == 7 }
    }
}
