/*
 * Models one task entry and also serves as its FastAdapter list item, rendered as a training card
 * or a test card. A non-null testUrl makes it a training item, and that choice sets the layout,
 * the view type and which branch of VH.bindView fills the views. The identifier comes from id.
 * Unbinding clears only the test-card text views, and the safe calls skip them on training cards.
 */
package uz.simplex.classcom.models.retrofitModels.registerModels

import android.view.View
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import uz.simplex.classcom.R

data class TestingResponseModel(
    var count:Int? = 0,
    val id: Int,
    val subject: Int,
    val subjectEntity: SubjectEntity,
    val text: String,
    val link: String,
    val status: Boolean,
    val file: String,
    val videoUrl:String,
    val conferenceUrl:String,
    val testUrl:String? = null,
    val conferenceDescription:String
) : AbstractItem<TestingResponseModel.VH>() {

    override val layoutRes: Int
        get() = if (isTraining) R.layout.item_training else R.layout.item_testing

    // The layout is the view type, so a holder is only reused for items of its own layout.
    override val type: Int
        get() = layoutRes

    override fun getViewHolder(v: View): VH {
        return VH(v)
    }

    // Derived values; setters are intentionally no-ops
    var isTraining
        get() = testUrl != null
        set(__) {}

    var subjectName
        get() = subjectEntity.name
        set(__) {}

    /**
     * The identifier is the numeric id widened to Long, and the empty setter ignores any value
     * assigned to it.
     */
    override var identifier
        get() = id.toLong()
        set(__) {}

    class VH(itemView: View) : FastAdapter.ViewHolder<TestingResponseModel>(itemView) {

        override fun bindView(item: TestingResponseModel, payloads: List<Any>) {


            // Training cards show the subject name plus the text and conference description, both
            // parsed as HTML with flags 0, the legacy mode.
            if (item.isTraining) {
                itemView.findViewById<TextView>(R.id.training_name).text = item.subjectName
                itemView.findViewById<TextView>(R.id.training_text).text =
                    HtmlCompat.fromHtml(item.text, 0)

                itemView.findViewById<TextView>(R.id.training_conf_description).text =
                    HtmlCompat.fromHtml(item.conferenceDescription, 0)
            } else {
                itemView.findViewById<TextView>(R.id.test_count).text = item.count.toString()
                itemView.findViewById<TextView>(R.id.test).text =
                    HtmlCompat.fromHtml(item.text, 0)
            }
        }

        override fun unbindView(item: TestingResponseModel) {

            itemView.findViewById<TextView>(R.id.test_count)?.text = null
            itemView.findViewById<TextView>(R.id.test)?.text = null
        }

    }
}
