/*
 * Shows a list of ConsultantsModel entries in a RecyclerView, one item_const_list row each with
 * area and name, and reports row taps to the hosting fragment. The adapter casts the fragment to
 * OnItemClickListener once and gives that listener to every view holder it creates.
 * onBindViewHolder passes the model at a position to bindData, which stores it so the holder's
 * click handler can send the current model, the row view and its adapter position back.
 */
package uz.simplex.classcom.ui.uiEnter.enter.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_const_list.view.*

import uz.simplex.classcom.R
import uz.simplex.classcom.ui.uiEnter.enter.model.ConsultantsModel

class ConstAdapter(
    private val fragment: Fragment,
    private val dataList: ArrayList<ConsultantsModel>
) : RecyclerView.Adapter<ConstAdapter.ConstViewHolder>() {
    /**
     * The cast throws ClassCastException when the adapter is built if the fragment does not
     * implement OnItemClickListener.
     */
    private val listener = fragment as OnItemClickListener
    /**
     * The inflater is taken from the fragment's context, so the adapter must be created while the
     * fragment is attached; requireContext throws otherwise.
     */
    private var layoutInflater: LayoutInflater = LayoutInflater.from(fragment.requireContext())

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):
            ConstAdapter.ConstViewHolder {
        return ConstViewHolder(layoutInflater.inflate(R.layout.item_const_list, parent, false), listener)
    }

    override fun getItemCount(): Int = dataList.size

    override fun onBindViewHolder(holder: ConstAdapter.ConstViewHolder, position: Int) {
        dataList[position].let { model ->
            holder.apply {
                this.bindData(model)
            }
        }
    }


    class ConstViewHolder(itemView: View, listener: ConstAdapter.OnItemClickListener) : RecyclerView.ViewHolder(itemView),
        LayoutContainer {
        private lateinit var data: ConsultantsModel

        init {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // data is lateinit and is set only by bindData, so a click before the first
                    // bind would throw; adapterPosition may be NO_POSITION while an update is
                    // pending.
                    listener.onClick(data, itemView, adapterPosition)
                }
            })
        }

        override val containerView: View
            get() = itemView

        fun bindData(it: ConsultantsModel) {
            data = it
            itemView.tv_area.text = data.area
            itemView.tv_const_name.text = data.name
        }
    }

    interface OnItemClickListener {
        fun onClick(d: ConsultantsModel, consL: View, pos: Int)
    }
}
