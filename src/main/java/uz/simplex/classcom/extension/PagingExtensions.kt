package uz.simplex.classcom.extension

import android.view.View

import androidx.paging.ItemKeyedDataSource
import androidx.paging.PagedList
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.listeners.OnBindViewHolderListenerImpl

import uz.simplex.classcom.R

/**
 * Shows paged lists in a FastAdapter: a list shown replaces the rows, so one delivered again to a
 * new view is not doubled; the pages it loads later are appended, and a bound row lets it load its
 * next page once the row is near its end.
 */
class PagedRows<T : GenericItem>(private val itemAdapter: ItemAdapter<T>, fastAdapter: FastAdapter<T>) : PagedList.Callback() {
    private var list: PagedList<T>? = null

    init {
        fastAdapter.onBindViewHolderListener = object : OnBindViewHolderListenerImpl<T>() {
            override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
                super.onBindViewHolder(viewHolder, position, payloads)
                list?.loadAround(position)
            }
        }
    }

    fun show(newList: PagedList<T>) {
        list?.removeWeakCallback(this)
        list = newList
        itemAdapter.set(newList)
        newList.addWeakCallback(null, this)
    }

    override fun onInserted(position: Int, count: Int) {
        list?.let { itemAdapter.add(it.subList(position, position + count)) }
    }

    override fun onChanged(position: Int, count: Int) {}
    override fun onRemoved(position: Int, count: Int) {}
}

/**
 * Offers again a list whose first page failed to load: the retry of the "no internet" bar makes
 * its source load anew.
 */
fun PagedList<*>.offerRetry(view: View) =
    Snackbar.make(view, R.string.internet_msg, Snackbar.LENGTH_INDEFINITE)
        .setAction("retry") { dataSource.invalidate() }.show()

/**
 * The page that follows [loaded] items: the API counts pages, not ids. The first load is a whole
 * number of pages, and after a short page the rounded-up page lies past the end and comes back
 * empty.
 */
fun ItemKeyedDataSource.LoadParams<*>.pageAfter(loaded: Int) = (loaded + requestedLoadSize - 1) / requestedLoadSize
