/*
 * Builds the LiveData paged list of thematic plans from ThematicDataSourceFactory and owns the
 * disposables that the factory's loads share.
 */
package uz.simplex.classcom.ui.uiMain.menu.thematicPlan.thematicplan.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList

import io.reactivex.disposables.CompositeDisposable

import uz.simplex.classcom.ui.uiMain.menu.thematicPlan.thematicplan.ThematicDataSourceFactory

class ThematicPlanViewModel : ViewModel() {

    private val cd = CompositeDisposable()

    var thematicPlanList: LiveData<PagedList<ThematicPlanModel>>

    private val pageSize = 11
    private val sourceFactory = ThematicDataSourceFactory(cd)

    init {
        // With a page size of 11, the first load hints 11*100 = 1100 items. Placeholders are off,
        // so the list holds only items that have loaded.
        val config = PagedList.Config.Builder()
            .setPageSize(pageSize)
            .setInitialLoadSizeHint(pageSize*100)
            .setEnablePlaceholders(false)
            .build()

        thematicPlanList = LivePagedListBuilder(sourceFactory,config).build()
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing the disposables shared with the factory stops any loads still running once the
        // ViewModel is cleared.
        cd.dispose()
    }
}
