/*
 * Robolectric tests of the profile edit screen, opened from settings after a new teacher is signed
 * in. The long test moves the font seek bar, feeds a picture through a faked gallery result, and
 * saves names and e-mail, checking each against CacheData, the cache directory and the account
 * read back through the API client. It then reopens the screen to see the size and picture kept,
 * and switches the language, which recreates the activity. The short test checks that an empty
 * name is refused and nothing is cached.
 */
package uz.simplex.classcom.ui.uiMain.user

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Base64
import javax.imageio.ImageIO
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import uz.simplex.classcom.R
import uz.simplex.classcom.common.OnFontChangedListener
import uz.simplex.classcom.retrofit.ClassComClient
import uz.simplex.classcom.ui.MenuScreens
import uz.simplex.classcom.ui.global.cache.CacheData

class EditProfileFragmentTest : MenuScreens() {
    /** Stands for an open list that follows the text size. */
    class FontProbe : Fragment(), OnFontChangedListener {
        /**
         * Keeps the last size passed to onFontChanged, so the test can see that a font change
         * reached a fragment other than the edit screen.
         */
        var size = 0f
        override fun onFontChanged(font: Float) { size = font }
    }

    /**
     * A getter, so each read goes to whatever object CacheData.Statics holds at that moment.
     */
    private val cache get() = CacheData.Statics.cacheData

    private fun openEditProfile() {
        signInNewTeacher()
        launch()
        drawer(R.id.nav_settings)
        tap(R.id.tv_edit_profile)
    }

    /**
     * Turns the label's text size from pixels back into sp by dividing by scaledDensity, so it can
     * be compared with the size number.
     */
    private fun labelSize() = view<TextView>(R.id.name_text).textSize / activity.resources.displayMetrics.scaledDensity

    /** A picture set from a bitmap rather than the layout's placeholder. */
    private fun pictureShown() = view<ImageView>(R.id.change_profil_image).drawable
        .let { it is BitmapDrawable && shadowOf(it).createdFromResId != R.drawable.scr_avatar }

    /** A finger drag on the seek bar from its start to [fraction] of its width. */
    private fun drag(bar: SeekBar, fraction: Float) {
        val y = bar.height / 2f
        // x lies inside the bar's padding: with width 200, padding 10 on each side and fraction
        // 0.45, x = 10 + 180 × 0.45 = 91.
        val x = bar.paddingLeft + (bar.width - bar.paddingLeft - bar.paddingRight) * fraction
        val t = SystemClock.uptimeMillis()
        // Down at the left edge of the track, then a move and an up at x, 50 and 100 ms later, as
        // a finger would drag.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.paddingLeft.toFloat(), y, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0))
        settle()
    }

    @Test
    fun fontSizePhotoNamesAndLanguageAreSetAndKept() {
        openEditProfile()
        val probe = FontProbe()
        // commitNow adds the probe at once, so it is already in the fragment manager when the bar
        // is dragged.
        activity.supportFragmentManager.beginTransaction().add(probe, "probe").commitNow()

        val bar = view<SeekBar>(R.id.seek_bar)
        drag(bar, 0.45f)
        // The expected size is 14 plus a tenth of the progress by integer division: progress 45
        // gives 14 + 4 = 18; the next check makes sure the drag moved the bar past 30.
        val size = 14 + bar.progress / 10
        assertTrue("${bar.progress}", bar.progress > 30)
        assertEquals("$size", text(R.id.tv_sb_progress))
        assertEquals(size.toFloat(), labelSize(), 0.01f)
        assertEquals(bar.progress, cache.progress)
        assertEquals(size.toFloat(), cache.autoSize)
        assertEquals(size.toFloat(), probe.size)

        assertFalse(pictureShown())
        tap(R.id.add_photo_text)
        // The gallery never runs: the test takes the started intent, registers a 6×4 PNG as the
        // content of a made-up media URI and hands that URI back as a RESULT_OK result.
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.data)
        val uri = Uri.parse("content://media/external/images/media/7")
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB), "png", it) }
        shadowOf(activity.contentResolver).registerInputStream(uri, ByteArrayInputStream(png.toByteArray()))
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        settle()
        assertTrue(pictureShown())
        // The picture is saved asynchronously, so the test waits for both the cache flag and
        // avatar.png in the cache directory.
        waitUntil("picture saved") { cache.userProfileImage && File(activity.cacheDir, "avatar.png").exists() }

        type(R.id.edit_text_change_profil_name, "Anna")
        type(R.id.edit_text_change_profil_surname, "Karimova")
        type(R.id.edit_text_change_profil_email, "anna@school.example")
        tap(R.id.button_change_profil)
        waitUntil("names read back") { cache.getUserName() == "Anna" && cache.getUserSurName() == "Karimova" }
        val account = ClassComClient.Static.getInstance().getAccountData().blockingGet()
        assertEquals("anna@school.example", account.email)
        // The uploaded picture is expected as a PNG data URI; removing the prefix and decoding the
        // Base64 must give an image ImageIO can read.
        val sent = Base64.getDecoder().decode(account.imageUrl!!.removePrefix("data:image/png;base64,"))
        assertNotNull(ImageIO.read(ByteArrayInputStream(sent)))

        // Leaving and reopening the screen checks that the bar position, label size and picture
        // come back from what was saved.
        back()
        tap(R.id.tv_edit_profile)
        assertEquals(cache.progress, view<SeekBar>(R.id.seek_bar).progress)
        assertEquals(size.toFloat(), labelSize(), 0.01f)
        waitUntil("saved picture") { pictureShown() }

        // Selecting position 1 of the language spinner is expected to recreate the activity;
        // afterwards the language is "uz", the edit screen is still shown and the label is in
        // Uzbek.
        recreatedBy { view<Spinner>(R.id.sp_language).setSelection(1) }
        assertEquals("uz", cache.language)
        assertTrue(shownNow() is EditProfileFragment)
        assertEquals("Ism", text(R.id.name_text))
    }

    @Test
    fun emptyFieldShowsMsgAndNothingIsCached() {
        openEditProfile()
        type(R.id.edit_text_change_profil_name, "")
        type(R.id.edit_text_change_profil_surname, "Karimova")
        type(R.id.edit_text_change_profil_email, "anna@school.example")
        tap(R.id.button_change_profil)
        assertEquals(str(R.string.msg), view<TextView>(R.id.edit_text_change_profil_name).error.toString())
        // The sleep and one pass of waitUntil give a request time to finish, if one was sent,
        // before checking that the surname was not cached.
        Thread.sleep(300)
        waitUntil { true }
        assertNotEquals("Karimova", cache.getUserSurName())
    }
}
