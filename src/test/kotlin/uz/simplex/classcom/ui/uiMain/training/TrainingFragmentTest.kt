package uz.simplex.classcom.ui.uiMain.training

import android.text.Spanned
import android.text.style.StyleSpan
import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import uz.simplex.classcom.R
import uz.simplex.classcom.ui.MenuScreens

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
        assertTrue((text as Spanned).getSpans(0, text.length, StyleSpan::class.java).isNotEmpty())
        assertEquals("Итоговый тест по курсу «Проектная деятельность на уроках математики». 20 вопросов, 40 минут.",
            item.findViewById<TextView>(R.id.training_conf_description).text.toString())

        val opened = listOf(R.id.training_url, R.id.add_conf, R.id.training_file_download, R.id.training_start_test).map {
            item.findViewById<Button>(it).performClick()
            shadowOf(activity).nextStartedActivity.dataString
        }
        assertEquals(listOf("https://training.example/103", "https://conf.example/training/103",
            "https://training.example/files/program_103.pdf", "https://tests.example/training/103"), opened)
    }
}
