/*
 * Robolectric tests of the training screen. They check a course row's rendered HTML and the links
 * its four buttons open. They also check that a seminar without a test is shown with the test
 * layout and that a row with no file raises a toast instead of starting an activity. The last
 * checks that the list count is unchanged after visiting the support screen and coming back.
 */
package uz.simplex.classcom.ui.uiMain.training

import android.text.Spanned
import android.text.style.StyleSpan
import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import uz.simplex.classcom.R
import uz.simplex.classcom.ui.MenuScreens
import uz.simplex.classcom.ui.uiMain.menu.SupportFragment

class TrainingFragmentTest : MenuScreens() {

    @Test
    fun aTrainingShowsItsHtmlAndItsFourButtonsOpenItsLinks() {
        launchMenu()
        drawer(R.id.nav_training)
        shown<TrainingFragment>()
        val list = list(R.id.list_training, 5)
        assertEquals("Русский язык", view<TextView>(R.id.subjectNameTraining).text.toString())
        val item = row(list, 2)
        assertEquals("Математика", item.findViewById<TextView>(R.id.training_name).text.toString())
        val text = item.findViewById<TextView>(R.id.training_text).text
        assertEquals("Курс повышения квалификации: Проектная деятельность на уроках математики", text.toString())
        // The text must be a Spanned carrying StyleSpans, showing the HTML was rendered into
        // styles rather than shown as tags.
        assertTrue((text as Spanned).getSpans(0, text.length, StyleSpan::class.java).isNotEmpty())
        assertEquals("Итоговый тест по курсу «Проектная деятельность на уроках математики». 20 вопросов, 40 минут.",
            item.findViewById<TextView>(R.id.training_conf_description).text.toString())

        // Each button is tapped in turn and the data of the activity it started is collected, so
        // the list keeps the order link, conference, file, test.
        val opened = listOf(R.id.training_url, R.id.add_conf, R.id.training_file_download, R.id.training_start_test).map {
            item.findViewById<Button>(it).performClick()
            shadowOf(activity).nextStartedActivity.dataString
        }
        assertEquals(listOf("https://training.example/103", "https://conf.example/training/103",
            "https://training.example/files/program_103.pdf", "https://tests.example/training/103"), opened)
    }

    @Test
    fun aSeminarWithoutATestShowsAsATestRowAndAMissingFileIsReported() {
        launchMenu()
        drawer(R.id.nav_training)
        val list = list(R.id.list_training, 7)
        val seminar = row(list, 5).findViewById<TextView>(R.id.test)
        assertTrue(seminar.isShown)
        assertEquals("Семинар: Работа с текстом на уроках русского языка", seminar.text.toString())
        // Row 6 has no file: tapping download must start no activity and show the link-unavailable
        // toast instead.
        row(list, 6).findViewById<Button>(R.id.training_file_download).performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(str(R.string.link_unavailable), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun backFromAnotherScreenShowsEachTrainingOnce() {
        launchMenu()
        drawer(R.id.nav_training)
        list(R.id.list_training, 7)
        drawer(R.id.nav_support)
        shown<SupportFragment>()
        back()
        shown<TrainingFragment>()
        // After the back from support, exactly 7 rows must remain, not a second copy of the list.
        assertEquals(7, list(R.id.list_training, 7).adapter!!.itemCount)
    }
}
