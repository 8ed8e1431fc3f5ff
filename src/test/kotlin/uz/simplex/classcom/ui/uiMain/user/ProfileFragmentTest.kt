/*
 * Robolectric tests of the moderator profile opened from settings. The first covers the moderator
 * of the teacher's region, with name, contacts, bio, downloaded picture and a Telegram link on the
 * phone. The second uses a region whose moderator has no Telegram, so tapping the phone starts
 * nothing. It then reopens the screen with the server stopped and expects the error picture.
 */
package uz.simplex.classcom.ui.uiMain.user

import android.widget.ImageView
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import uz.simplex.classcom.R
import uz.simplex.classcom.ui.MenuScreens

class ProfileFragmentTest : MenuScreens() {

    private fun openModerator() {
        launch()
        drawer(R.id.nav_settings)
        tap(R.id.tv_moderator)
    }

    // null while Glide loads (it clears the view first)
    private fun pictureRes() = view<ImageView>(R.id.profil_image).drawable?.let { shadowOf(it).createdFromResId }

    @Test
    fun moderatorOfTheRegionWithPictureAndTelegram() {
        signInNewTeacher()
        openModerator()
        waitUntil("moderator") { text(R.id.profil_name) == "Жасур Ташпулатов" }
        assertEquals("${str(R.string.profil_job)} Математика", text(R.id.profil_job))
        assertEquals("город Ташкент", text(R.id.address_header_text))
        assertEquals("moderator14@school.example", text(R.id.email_header_text))
        assertEquals("998907015554", text(R.id.phone_header_text))
        assertTrue(text(R.id.text_bio).startsWith("Методист"))
        // Waits until the drawable is neither absent nor the placeholder avatar, which leaves the
        // downloaded picture.
        waitUntil("picture") { pictureRes().let { it != null && it != R.drawable.scr_avatar } }
        tap(R.id.phone_header_text)
        assertEquals("http://telegram.me/metodist_14", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun noTelegramOpensNothingAndFailedCallShowsErrorPicture() {
        // Region 3 and district 6 give a teacher whose region has a different moderator.
        signInNewTeacher(regionId = 3, districtId = 6)
        openModerator()
        waitUntil("moderator") { text(R.id.profil_name).startsWith("Гульнора") }
        tap(R.id.phone_header_text)
        assertNull(shadowOf(activity).nextStartedActivity)

        // Back returns to settings so the moderator screen is opened anew with the server down;
        // its picture must then end on the error icon.
        back()
        val port = server.port
        server.stop()
        try {
            tap(R.id.tv_moderator)
            waitUntil("error picture") { pictureRes() == R.drawable.ic_error_outline_black_24dp }
        } finally {
            server.start(port)
        }
    }
}
