/*
 * Shows a list of AddParameterData as RecyclerView rows and reports taps by the matching string
 * from ids. The inflater comes from the fragment's context in init, and onCreateViewHolder
 * inflates menu_view_item with it. onBindViewHolder pairs data and ids by position before bindData
 * fills the row. A filled row's look depends on the app theme, read from CacheData on every bind,
 * and each tap goes through the shared listener field.
 */
package uz.simplex.classcom.ui.uiMain.adapters

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import uz.simplex.classcom.R
import uz.simplex.classcom.models.AddParameterData
import uz.simplex.classcom.ui.global.cache.CacheData

/**
 * Rows come from data; ids gives the id passed to the listener for the same position, so ids
 * needs at least as many entries as data.
 */
class MenuRecyclerViewAdapter(
    var context: Fragment,
    private val data: ArrayList<AddParameterData>,
    private val ids: ArrayList<String>
) :
    RecyclerView.Adapter<MenuRecyclerViewAdapter.ViewHolder>() {
    /**
     * Read when a row is tapped rather than when it is bound, so setting it later still reaches
     * rows already shown; while it is null, taps do nothing.
     */
    var listener: onClickListener? = null
    private val layoutInflater: LayoutInflater

    /**
     * Receives the string from ids at the tapped row's position, not the row's d.id.
     */
    interface onClickListener {
        fun onClick(idRes: String)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView adds the view itself; parent is still passed
        // so the item's layout params apply.
        val view = layoutInflater.inflate(R.layout.menu_view_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val itemData = data[position]
        // The row count follows data only, so a shorter ids throws here.
        val id = ids[position]
        holder.bindData(itemData, id)
    }

    /**
     * Inner so the click handler can reach the adapter's listener.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(d: AddParameterData, id: String) {
            val tvNumber = itemView.findViewById<TextView>(R.id.tv_number1)
            // Numbers rows from 1: position 0 shows "1" and position 3 shows "4".
            tvNumber.text = (adapterPosition + 1).toString()
            // Rows with visibility false show the default layout, also on a recycled row, and their
            // hidden filled layout cannot be clicked.
            if (d.visibility) {
                itemView.findViewById<LinearLayout>(R.id.ll_default)
                    .setVisibility(View.GONE)
                itemView.findViewById<LinearLayout>(R.id.ll_item)
                    .setVisibility(View.VISIBLE)
                // Joins start and finish with a dash, so "08:00" and "08:45" give "08:00-08:45";
                // class number 5 and letter "A" below give "5A".
                val concatTime =
                    String.format("%1\$s%2\$s%3\$s", d.startTime, "-", d.finishTime)
                val className =
                    String.format("%1\$s%2\$s", d.classNumber, d.classLetter)
                val time = itemView.findViewById<TextView>(R.id.tv_start_finish_time)
                time.text = concatTime
                val eventName = itemView.findViewById<TextView>(R.id.tv_thing_name)
                eventName.text = d.thing
                val classNames = itemView.findViewById<TextView>(R.id.tv_class_name)
                classNames.text = className
                val idEvent = itemView.findViewById<TextView>(R.id.tv_number)
                // Shows the data's own id, which can differ from the ids entry passed to the
                // listener.
                idEvent.text = d.id.toString()
                // Both arrays are indexed by adapterPosition, so only positions 0 to 5 have a
                // drawable; position 2 takes the third entry.
                val background = arrayOf(
                    R.drawable.class_schedule_text_view_background1,
                    R.drawable.class_schedule_text_view_background2,
                    R.drawable.class_schedule_text_view_background3,
                    R.drawable.class_schedule_text_view_background4,
                    R.drawable.class_schedule_text_view_background5,
                    R.drawable.class_schedule_text_view_background6
                )
                val lightTheme = arrayOf(
                    R.drawable.schedule_light_theme,
                    R.drawable.schedule_light_theme1,
                    R.drawable.schedule_light_theme2,
                    R.drawable.schedule_light_theme3,
                    R.drawable.schedule_light_theme4,
                    R.drawable.schedule_light_theme5
                )
                // Theme 4 shows the extra light-theme view and uses the light drawables; every
                // other theme hides it, so a recycled row does not keep it.
                if (CacheData.Statics.cacheData.appTheme == 4) {
                    val isLightTheme = itemView.findViewById<TextView>(R.id.tv_light_theme)
                    isLightTheme.visibility = View.VISIBLE
                    setBackground(lightTheme[adapterPosition])
                } else {
                    val isLightTheme = itemView.findViewById<TextView>(R.id.tv_light_theme)
                    isLightTheme.visibility = View.GONE
                    setBackground(background[adapterPosition])
                }
                // Set again on every bind so a recycled row reports its current id.
                itemView.findViewById<LinearLayout>(R.id.ll_item).setOnClickListener {
                    listener?.onClick(id)
                }
            } else {
                itemView.findViewById<LinearLayout>(R.id.ll_default).visibility = View.VISIBLE
                itemView.findViewById<LinearLayout>(R.id.ll_item).visibility = View.GONE
            }
        }

        /**
         * Theme 4 puts idRes on the light-theme view, with fixed light drawables and black and
         * orange text on time and class. Theme 5 ignores idRes and uses fixed dark drawables with
         * black text. Any other theme puts idRes behind both time and class and leaves the text
         * colours unchanged.
         */
        private fun setBackground(idRes: Int) {
            if (CacheData.Statics.cacheData.appTheme == 4) {
                itemView.findViewById<TextView>(R.id.tv_start_finish_time)
                    .setBackgroundResource(R.drawable.class_schedule_time_light)
                itemView.findViewById<TextView>(R.id.tv_class_name)
                    .setBackgroundResource(R.drawable.class_name_light_background)
                itemView.findViewById<TextView>(R.id.tv_light_theme).setBackgroundResource(idRes)
                itemView.findViewById<TextView>(R.id.tv_start_finish_time)
                    .setTextColor(Color.BLACK)
                itemView.findViewById<TextView>(R.id.tv_class_name)
                    .setTextColor(Color.rgb(234, 87, 9))
            } else if (CacheData.Statics.cacheData.appTheme == 5) {
                itemView.findViewById<TextView>(R.id.tv_start_finish_time)
                    .setBackgroundResource(R.drawable.class_schedule_time_dark)
                itemView.findViewById<TextView>(R.id.tv_class_name)
                    .setBackgroundResource(R.drawable.class_name_dark_background)
                itemView.findViewById<TextView>(R.id.tv_start_finish_time)
                    .setTextColor(Color.BLACK)
                itemView.findViewById<TextView>(R.id.tv_class_name).setTextColor(Color.BLACK)
            } else {
                itemView.findViewById<TextView>(R.id.tv_start_finish_time).setBackgroundResource(
                    idRes
                )
                itemView.findViewById<TextView>(R.id.tv_class_name).setBackgroundResource(idRes)
            }
        }
    }

    init {
        // Needs the fragment's context at construction, before any view holder is created.
        layoutInflater = LayoutInflater.from(context.context)
    }
}
