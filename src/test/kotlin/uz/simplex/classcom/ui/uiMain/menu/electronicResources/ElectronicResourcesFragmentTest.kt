/*
 * Tests the electronic resources screens: a list of five categories and, for each category, an
 * item list whose rows expand, download their attachment and remember the download. openCategory
 * reaches an item list through the drawer and a category name, so a test can return to it after
 * backing out. One test sets the text size in edit profile and checks both open lists. Another
 * stops the mock server and checks that retry snackbars reload each list, and that a failed
 * download toasts the error.
 */
package uz.simplex.classcom.ui.uiMain.menu.electronicResources

import android.os.SystemClock
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import net.cachapa.expandablelayout.ExpandableLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import uz.simplex.classcom.R
import uz.simplex.classcom.ui.MenuScreens
import uz.simplex.classcom.ui.uiMain.menu.SettingsFragment
import uz.simplex.classcom.ui.uiMain.user.EditProfileFragment

class ElectronicResourcesFragmentTest : MenuScreens() {

    /**
     * Drawables are compared by constantState, because each getDrawable call returns a new object
     * while drawables from one resource share a constant state.
     */
    private fun drawable(id: Int) = activity.getDrawable(id)!!.constantState

    private fun openCategory(position: Int) {
        drawer(R.id.nav_resources)
        shown<ElectronicResourcesFragment>()
        row(list(R.id.rv_presentation, 5), position).findViewById<TextView>(R.id.tv_category_name).performClick()
        shown<ResourcesItemFragment>()
    }

    @Test
    fun aCategoryListsItsItemsWhoseDownloadIsSavedAndShownAgainLater() {
        launchMenu()
        drawer(R.id.nav_resources)
        shown<ElectronicResourcesFragment>()
        val categories = list(R.id.rv_presentation, 5)
        assertEquals("Презентации по русскому языку", row(categories, 0).findViewById<TextView>(R.id.tv_category_name).text.toString())
        // Tapping the arrow icon of category row 1 opens that category, as tapping its name does
        // in openCategory.
        row(categories, 1).findViewById<ImageView>(R.id.icn_click_3).performClick()
        shown<ResourcesItemFragment>()
        val items = list(R.id.rv_presentation, 3)
        assertEquals(3, items.adapter!!.itemCount)
        val item = row(items, 1)
        assertEquals("resource2_2.txt", item.findViewById<TextView>(R.id.tv_resource_name).text.toString())
        // Only the " B" suffix is checked, so the exact byte count does not matter.
        assertTrue(item.findViewById<TextView>(R.id.tv_resource_size).text.endsWith(" B"))
        item.findViewById<View>(R.id.ll_top).performClick()
        assertEquals(View.VISIBLE, item.findViewById<ExpandableLayout>(R.id.expand_layout).visibility)
        assertEquals(drawable(R.drawable.expand_less), item.findViewById<ImageView>(R.id.iv_expand).drawable.constantState)
        item.findViewById<View>(R.id.ll_top).performClick()
        assertEquals(View.GONE, item.findViewById<ExpandableLayout>(R.id.expand_layout).visibility)
        assertEquals(drawable(R.drawable.expand_more), item.findViewById<ImageView>(R.id.iv_expand).drawable.constantState)

        item.findViewById<ImageView>(R.id.iv_download_resource).performClick()
        val file = attachmentFile(activity, "resource2_2.txt")
        // The file is read only after the icon has turned into the downloaded one.
        waitUntil("the download") { item.findViewById<ImageView>(R.id.iv_download_resource).drawable.constantState == drawable(R.drawable.downloaded_icon) }
        assertTrue(file.readText().contains("(вложение №1116)"))

        // Two backs leave both lists, and the category is reopened from the drawer. Row 1 keeps
        // the downloaded icon while row 0 still offers a download, so only the fetched item is
        // marked.
        back()
        back()
        openCategory(1)
        val again = list(R.id.rv_presentation, 3)
        assertEquals(drawable(R.drawable.downloaded_icon), row(again, 1).findViewById<ImageView>(R.id.iv_download_resource).drawable.constantState)
        assertEquals(drawable(R.drawable.scr_download), row(again, 0).findViewById<ImageView>(R.id.iv_download_resource).drawable.constantState)
    }

    @Test
    fun aTextSizeSetInEditProfileAppliesToTheOpenLists() {
        launchMenu()
        openCategory(0)
        drawer(R.id.nav_settings)
        shown<SettingsFragment>()
        view<TextView>(R.id.tv_edit_profile).performClick()
        shown<EditProfileFragment>()
        val bar = view<SeekBar>(R.id.seek_bar)
        waitUntil("the seek bar") { bar.width > 0 }
        // A touch at the bar's right edge, just inside its padding, puts the thumb at its maximum,
        // which the asserts below expect to give 24sp.
        val x = bar.width - bar.paddingRight.toFloat()
        val now = SystemClock.uptimeMillis()
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.height / 2f, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, bar.height / 2f, 0))
        back()
        back()
        shown<ResourcesItemFragment>()
        // 24sp converted to pixels with the display density, because textSize is reported in
        // pixels.
        val size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24f, activity.resources.displayMetrics)
        assertEquals(size, row(list(R.id.rv_presentation, 3), 0).findViewById<TextView>(R.id.tv_resource_name).textSize, 0.01f)
        back()
        shown<ElectronicResourcesFragment>()
        assertEquals(size, row(list(R.id.rv_presentation, 5), 0).findViewById<TextView>(R.id.tv_category_name).textSize, 0.01f)
    }

    private fun retry(): View? {
        // Walks the view tree depth first and returns the first shown TextView reading "retry",
        // the snackbar's action.
        fun find(v: View): View? = if (v is TextView && v.text.toString() == "retry" && v.isShown) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(activity.window.decorView)
    }

    @Test
    fun withTheServerDownSnackbarsRetryUntilTheListsLoadAndADownloadToastsTheError() {
        launchMenu()
        val port = server.port
        server.stop()
        try {
            drawer(R.id.nav_resources)
            shown<ElectronicResourcesFragment>()
            var last: View? = null
            // Waits for a retry view other than the remembered one, that is, a new snackbar, then
            // remembers it so the next call needs yet another one.
            fun newRetry(): View { waitUntil("a snackbar") { retry().let { it != null && it !== last } }; last = retry(); return last!! }
            // Retrying while the server is still down must raise a second snackbar.
            newRetry().performClick()
            newRetry()
            server.start(port)
            last!!.performClick()
            val category = row(list(R.id.rv_presentation, 5), 0)
            // Stopping the server after each list loads makes the next step fail: first the item
            // list, then the download.
            server.stop()
            category.findViewById<TextView>(R.id.tv_category_name).performClick()
            shown<ResourcesItemFragment>()
            newRetry()
            server.start(port)
            last!!.performClick()
            val item = row(list(R.id.rv_presentation, 3), 0)
            server.stop()
            item.findViewById<ImageView>(R.id.iv_download_resource).performClick()
            waitUntil("the toast") { ShadowToast.getTextOfLatestToast() != null }
            assertEquals(str(R.string.internet_msg), ShadowToast.getTextOfLatestToast())
            assertEquals(drawable(R.drawable.scr_download), item.findViewById<ImageView>(R.id.iv_download_resource).drawable.constantState)
        } finally {
            server.stop()
            server.start(port)
        }
    }
}
