/*
 * Shows a list of AddParameterData entries as menu_view_item1 rows, each in one of two states: a
 * default layout, or a filled layout with time range, class name, subject and a numbered
 * background. onBindViewHolder hands each item to ViewHolder.bindData, which picks the state and
 * passes the per-row drawable to setBackground. setBackground chooses drawables and text colours
 * by Statics.cacheData.appTheme. Clicks on the filled layout and the add button go to the
 * itemClick and addBtn listeners when they are set.
 */
package uz.simplex.classcom.ui.uiMain.adapters

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.menu_view_item1.view.*

import uz.simplex.classcom.R
import uz.simplex.classcom.common.AddBtnClickListener
import uz.simplex.classcom.common.MenuItemClickListener
import uz.simplex.classcom.models.AddParameterData
import uz.simplex.classcom.ui.global.cache.CacheData.Statics

class OrganizerRecyclerViewAdapter(
    private var data: ArrayList<AddParameterData>,
) : RecyclerView.Adapter<OrganizerRecyclerViewAdapter.ViewHolder>() {

    /**
     * Both listeners are read when a click happens, not at bind time, so a listener assigned after
     * rows are bound still receives clicks; while null, clicks do nothing.
     */
    var itemClick: MenuItemClickListener? = null
    var addBtn: AddBtnClickListener? = null

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Per-row drawables for themes other than 4, indexed by id - 1, so item ids 1 to 6 map to
         * entries 0 to 5.
         */
        var background = arrayOf(
            R.drawable.class_schedule_text_view_background1,
            R.drawable.class_schedule_text_view_background2,
            R.drawable.class_schedule_text_view_background3,
            R.drawable.class_schedule_text_view_background4,
            R.drawable.class_schedule_text_view_background5,
            R.drawable.class_schedule_text_view_background6
        )

        /**
         * Per-row drawables used when appTheme is 4, with the same id - 1 indexing; for example,
         * id 3 selects schedule_light_theme2.
         */
        private val lightBackground = arrayOf(
            R.drawable.schedule_light_theme,
            R.drawable.schedule_light_theme1,
            R.drawable.schedule_light_theme2,
            R.drawable.schedule_light_theme3,
            R.drawable.schedule_light_theme4,
            R.drawable.schedule_light_theme5
        )

        /**
         * The number label is always set. The filled layout is shown and populated only when
         * data.visibility is true; otherwise the default layout is shown, also on a recycled row.
         */
        fun bindData(data: AddParameterData) {

            itemView.apply {
                tv_number1.text =data.id.toString()

                if(data.visibility){
                    ll_default.visibility = View.GONE
                    ll_item.visibility = View.VISIBLE

                    // Plain concatenation: times 08:30 and 09:15 give 08:30-09:15, and class 5
                    // with letter A gives 5A.
                    val startFinishTime =  data.startTime + "-" + data.finishTime
                    val className =  data.classNumber + data.classLetter

                    tv_start_finish_time.text = startFinishTime
                    tv_class_name.text = className
                    tv_thing_name.text = data.thing
                    tv_number.text = "${data.id}"

                    if (Statics.cacheData.appTheme == 4) {
                        tv_light_theme.visibility = View.VISIBLE
                        // An id outside 1..6 throws ArrayIndexOutOfBoundsException here and in the
                        // else branch, but only for filled rows.
                        setBackground(lightBackground[data.id - 1])
                    } else {
                        tv_light_theme.visibility = View.GONE
                        setBackground(this@ViewHolder.background[data.id - 1])
                    }
                } else {
                    ll_default.visibility = View.VISIBLE
                    ll_item.visibility = View.GONE
                }


                // Both listeners are replaced on every bind and capture the current item, so a
                // recycled row reports the item it now shows. They are attached even while ll_item
                // is hidden.
                ll_item.setOnClickListener {
                    if (itemClick != null){
                        itemClick!!.onClick(data)
                    }
                }

                b_add_parameter.setOnClickListener {
                    if (addBtn != null){
                        addBtn!!.onClick(data)
                    }
                }
            }
        }

        /**
         * Theme 4 puts fixed light drawables on the time and class labels and the per-row drawable
         * on tv_light_theme. Theme 5 uses fixed dark drawables and black text whatever id is. Any
         * other theme paints both labels with the per-row drawable. Text colours are set only
         * under themes 4 and 5.
         */
        private fun setBackground(id: Int) {
            if (Statics.cacheData.appTheme == 4) {
                itemView.tv_start_finish_time.setBackgroundResource(R.drawable.class_schedule_time_light)
                itemView.tv_class_name.setBackgroundResource(R.drawable.class_name_light_background)
                itemView.tv_light_theme.setBackgroundResource(id)

                itemView.tv_start_finish_time.setTextColor(Color.BLACK)
                itemView.tv_class_name.setTextColor(Color.rgb(234, 87, 9))
            } else if (Statics.cacheData.appTheme == 5) {
                itemView.tv_start_finish_time.setBackgroundResource(R.drawable.class_schedule_time_dark)
                itemView.tv_class_name.setBackgroundResource(R.drawable.class_name_dark_background)

                itemView.tv_start_finish_time.setTextColor(Color.BLACK)
                itemView.tv_class_name.setTextColor(Color.BLACK)
            } else {
                itemView.tv_start_finish_time.setBackgroundResource(id)
                itemView.tv_class_name.setBackgroundResource(id)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.menu_view_item1, parent, false)
        return ViewHolder(v)
    }

    /**
     * Counts every item, including those whose visibility is false, which show the default layout.
     */
    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(data[position])
    }
}
