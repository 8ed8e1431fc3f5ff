/*
 * Builds a screen about the testing standards, with collapsible sections and links to per-level
 * documents. When the view is created, it replaces the about-test text with a built-in Russian
 * text, but only if the persisted locale is "ru". It then attaches click handlers. Seven header
 * rows each open or close one ExpandableLayout and swap that row's arrow icon, and a private
 * boolean per row records the current state. Five buttons each open one level's PDF through an
 * ACTION_VIEW intent. The handlers look up their views with requireView() on every click, so they
 * depend on the fragment's view still existing.
 */
package uz.simplex.classcom.ui.uiMain.testing

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import net.cachapa.expandablelayout.ExpandableLayout

import uz.simplex.classcom.R
import uz.simplex.classcom.ui.global.BaseFragment
import uz.simplex.classcom.ui.uiMain.user.LocaleHelper

class StandardFragment: BaseFragment() {
    /**
     * Used only when the persisted locale is "ru"; for any other value the TextView keeps whatever
     * text the layout gives it. The embedded newlines and dash-prefixed lines are shown as-is,
     * since no formatting is applied.
     */
    private val ruString = "Тесты составлены в соответствии с Государственным образовательным стандартом по русскому языку как иностранному, утверждённым Президиумом Совета Учебно-методического объединения вузов РФ по педагогическому образованию Министерства общего и профессионального образования Российской Федерации от 18.05.1999. Тесты составлены с учётом уровней общего владения русским языком как иностранным:\n\n- базовый уровень А2 (включающий элементарный уровень А1)\n- первый сертификационный уровень В1\n- второй сертификационный уровень В2\n- третий сертификационный уровень С1\n- четвертый сертификационный уровень С2.\n            \n" +
            "Каждый модуль включает в себя тесты, проверяющие следующие виды речевой деятельности:\n            \n" +
            "1. Лексика.Грамматика\n" +
            "2. Чтение\n" +
            "3. Аудирование\n" +
            "4. Письмо\n" +
            "5. Говорение\n" +
            "Виды тестов:\n" +
            "1. Оценивающие\n" +
            "2. Тренажёры\n" +
            "3. Игровые\n" +
            "4. Соревновательные\n" +
            "5. Кроссворды\n" +
            "6. На время, и др.\n" +
            "            \n" +
            "Самые последние тесты располагаются в начале. Каждый тест имеет своё краткое описание со всеми его параметрами: уровень, количество вопросов, время, вид тестирования и т.д. Учитель может выбрать любой тест, чтобы проверить свои знания."


    /**
     * Every id looked up below must exist in this layout. If one is missing, findViewById returns
     * null and the following call on it throws a NullPointerException.
     */
    override val layoutRes: Int get() = R.layout.fragment_standard
    /**
     * Tracks whether expand_about_test is open, and it starts false so the first tap expands. Each
     * flag assumes its layout starts collapsed. If the XML starts a section expanded, the first
     * tap calls setExpanded(true) and nothing visibly changes until the second tap.
     */
    private var isExpandInfo = false
    private  var isExpandStandardA2 = false
    private  var isExpandStandardB2 = false
    private  var isExpandStandardB1 = false
    private  var isExpandStandardC1 = false
    private  var isExpandStandardC2 = false
    /**
     * The flag for the ll_standard section. Each A2–C2 flag above pairs with its matching ll_, ex_
     * and ic_ ids, so renaming a level means changing all four.
     */
    private  var isExpandStandard = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The check uses exact string equality, so "ru" is the only value that triggers the
        // replacement.
        if(LocaleHelper.getPersistedData() == "ru"){
            requireView().findViewById<TextView>(R.id.tv_about_test).setText(ruString)
        }
        // Toggle pattern used by every section. Worked example: with the flag false, a tap expands
        // the layout, shows the up arrow and sets the flag to true. The next tap collapses the
        // layout, shows the down arrow and sets it back to false. The icon and the flag are
        // updated in the same branch, so they never disagree after a tap.
        requireView().findViewById<LinearLayout>(R.id.ll_info).setOnClickListener{
            if(!isExpandInfo){
                // The view is looked up again on each click instead of being cached. This keeps
                // the handler tied to the current view, at the cost of a tree search per tap.
                val expandLayout = requireView().findViewById<ExpandableLayout>(R.id.expand_about_test)
                expandLayout.setExpanded(true);
                requireView().findViewById<ImageView>(R.id.ic_down).setImageResource(R.drawable.ic_baseline_arrow_drop_up_24)
                isExpandInfo = true
            }else {
                val expandLayout = requireView().findViewById<ExpandableLayout>(R.id.expand_about_test)
                expandLayout.setExpanded(false);
                requireView().findViewById<ImageView>(R.id.ic_down).setImageResource(R.drawable.ic_baseline_arrow_drop_down_24)
                isExpandInfo = false
            }
        }
        // Same toggle as the info row, driving expand_about_standard and ic_standard_down with its
        // own flag, so the two sections open independently.
        requireView().findViewById<LinearLayout>(R.id.ll_standard).setOnClickListener{
            if(!isExpandStandard){
                val expandLayout = requireView().findViewById<ExpandableLayout>(R.id.expand_about_standard)
                expandLayout.setExpanded(true);
                requireView().findViewById<ImageView>(R.id.ic_standard_down).setImageResource(R.drawable.ic_baseline_arrow_drop_up_24)
                isExpandStandard = true
            }else {
                val expandLayout = requireView().findViewById<ExpandableLayout>(R.id.expand_about_standard)
                expandLayout.setExpanded(false);
                requireView().findViewById<ImageView>(R.id.ic_standard_down).setImageResource(R.drawable.ic_baseline_arrow_drop_down_24)
                isExpandStandard = false
            }
        }

        // The five level rows, A2 through C2, repeat the toggle with level-specific ids. Opening
        // one level does not close the others, because each handler reads and writes only its own
        // flag.
        requireView().findViewById<LinearLayout>(R.id.ll_a2).setOnClickListener{
            if(!isExpandStandardA2){
                val expandLayout = requireView().findViewById<ExpandableLayout>(R.id.ex_a2)
                expandLayout.setExpanded(true);
                requireView().findViewById<ImageView>(R.id.ic_a2_down).setImageResource(R.drawable.ic_baseline_arrow_drop_up_24)
                isExpandStandardA2 = true
            }else {
                val expandLayout = requireView().findViewById<ExpandableLayout>(R.id.ex_a2)
                expandLayout.setExpanded(false);
                requireView().findViewById<ImageView>(R.id.ic_a2_down).setImageResource(R.drawable.ic_baseline_arrow_drop_down_24)
                isExpandStandardA2 = false
            }
        }
        requireView().findViewById<LinearLayout>(R.id.ll_b1).setOnClickListener{
            if(!isExpandStandardB1){
                val expandLayout = requireView().findViewById<ExpandableLayout>(R.id.ex_b1)
                expandLayout.setExpanded(true);
                requireView().findViewById<ImageView>(R.id.ic_b1_down).setImageResource(R.drawable.ic_baseline_arrow_drop_up_24)
                isExpandStandardB1 = true
            }else {
                val expandLayout = requireView().findViewById<ExpandableLayout>(R.id.ex_b1)
                expandLayout.setExpanded(false);
                requireView().findViewById<ImageView>(R.id.ic_b1_down).setImageResource(R.drawable.ic_baseline_arrow_drop_down_24)
                isExpandStandardB1 = false
            }
        }
        requireView().findViewById<LinearLayout>(R.id.ll_b2).setOnClickListener{
            if(!isExpandStandardB2){
                val expandLayout = requireView().findViewById<ExpandableLayout>(R.id.ex_b2)
                expandLayout.setExpanded(true);
                requireView().findViewById<ImageView>(R.id.ic_b2_down).setImageResource(R.drawable.ic_baseline_arrow_drop_up_24)
                isExpandStandardB2 = true
            }else {
                val expandLayout = requireView().findViewById<ExpandableLayout>(R.id.ex_b2)
                expandLayout.setExpanded(false);
                requireView().findViewById<ImageView>(R.id.ic_b2_down).setImageResource(R.drawable.ic_baseline_arrow_drop_down_24)
                isExpandStandardB2 = false
            }
        }
        requireView().findViewById<LinearLayout>(R.id.ll_c1).setOnClickListener{
            if(!isExpandStandardC1){
                val expandLayout = requireView().findViewById<ExpandableLayout>(R.id.ex_c1)
                expandLayout.setExpanded(true);
                requireView().findViewById<ImageView>(R.id.ic_c1_down).setImageResource(R.drawable.ic_baseline_arrow_drop_up_24)
                isExpandStandardC1 = true
            }else {
                val expandLayout = requireView().findViewById<ExpandableLayout>(R.id.ex_c1)
                expandLayout.setExpanded(false);
                requireView().findViewById<ImageView>(R.id.ic_c1_down).setImageResource(R.drawable.ic_baseline_arrow_drop_down_24)
                isExpandStandardC1 = false
            }
        }
        requireView().findViewById<LinearLayout>(R.id.ll_c2).setOnClickListener{
            if(!isExpandStandardC2){
                val expandLayout = requireView().findViewById<ExpandableLayout>(R.id.ex_c2)
                expandLayout.setExpanded(true);
                requireView().findViewById<ImageView>(R.id.ic_c2_down).setImageResource(R.drawable.ic_baseline_arrow_drop_up_24)
                isExpandStandardC2 = true
            }else {
                val expandLayout = requireView().findViewById<ExpandableLayout>(R.id.ex_c2)
                expandLayout.setExpanded(false);
                requireView().findViewById<ImageView>(R.id.ic_c2_down).setImageResource(R.drawable.ic_baseline_arrow_drop_down_24)
                isExpandStandardC2 = false
            }
        }
        // The intent names no target app, so the system chooses one that can view an http URI.
        // startActivity is called directly. If no installed app handles the URI, the resulting
        // ActivityNotFoundException propagates out of the click.
        requireView().findViewById<Button>(R.id.btn_a2).setOnClickListener{
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("http://files.example//api/downloadFile/A2_standart.pdf")
            startActivity(intent)
        }
        // The buttons are wired in the order B2, B1, C2, C1. Pairing depends only on the matching
        // id and file name, not on order.
        requireView().findViewById<Button>(R.id.btn_b2).setOnClickListener{
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("http://files.example//api/downloadFile/B2_standart.pdf")
            startActivity(intent)
        }
        requireView().findViewById<Button>(R.id.btn_b1).setOnClickListener{
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("http://files.example//api/downloadFile/B1_standart.pdf")
            startActivity(intent)
        }
        requireView().findViewById<Button>(R.id.btn_c2).setOnClickListener{
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("http://files.example//api/downloadFile/C2_standart.pdf")
            startActivity(intent)
        }
        // Last of the five document buttons. It follows the same intent construction as the
        // others, with only the level name in the path changed.
        requireView().findViewById<Button>(R.id.btn_c1).setOnClickListener{
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("http://files.example//api/downloadFile/C1_standart.pdf")
            startActivity(intent)
        }
    }
}
