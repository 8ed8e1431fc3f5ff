package uz.simplex.classcom.ui.uiMain.menu.thematicPlan.thematicplan

import androidx.paging.ItemKeyedDataSource

import io.reactivex.disposables.CompositeDisposable

import timber.log.Timber

import uz.simplex.classcom.extension.pageAfter
import uz.simplex.classcom.retrofit.ClassComClient
import uz.simplex.classcom.retrofit.ClassComInterface
import uz.simplex.classcom.ui.uiMain.menu.thematicPlan.thematicplan.model.ThematicPlanModel

/**
 * Items arrive sorted by ascending id; a failed request is logged and its callback never runs, so
 * no further pages load. A failed first page is marked in failed, for the screen to offer again.
 */
class ThematicPlanDataSource(private val cd: CompositeDisposable) : ItemKeyedDataSource<Int, ThematicPlanModel>() {

    private val api = ClassComClient.Static.getInstance()
    /**
     * Stays 0, so the first load always asks for the first page.
     */
    private var page = 0
    /**
     * Plans received so far; the next page is the one that follows them.
     */
    private var loaded = 0

    /** Set when the first page fails to load; the list then arrives empty and the screen offers a retry. */
    var failed = false

    override fun loadInitial(
        params: LoadInitialParams<Int>,
        callback: LoadInitialCallback<ThematicPlanModel>
    ) {
        cd.add(
            api.getThematicPlan(
                page,
                params.requestedLoadSize,
                "id,asc"
            )
                .subscribe({
                    loaded = it.size
                    callback.onResult(
                        it
                    )
                }, {
                    Timber.d(it.message)
                    failed = true
                })
        )
    }

    override fun loadAfter(
        params: LoadParams<Int>,
        callback: LoadCallback<ThematicPlanModel>
    ) {
        cd.add(
            api.getThematicPlan(
                params.pageAfter(loaded),
                params.requestedLoadSize,
                "id,asc"
            )
                .subscribe({
                    loaded += it.size
                    callback.onResult(
                        it
                    )
                }, {
                    Timber.d(it.message)
                })
        )
    }

    /**
     * Left empty, so nothing is ever loaded before the first page.
     */
    override fun loadBefore(
        params: LoadParams<Int>,
        callback: LoadCallback<ThematicPlanModel>
    ) {
    }

    override fun getKey(item: ThematicPlanModel): Int {
        return item.id
    }
}
