package uz.simplex.classcom.ui.uiMain.testing

import androidx.paging.ItemKeyedDataSource

import io.reactivex.disposables.CompositeDisposable

import timber.log.Timber

import uz.simplex.classcom.extension.pageAfter
import uz.simplex.classcom.models.retrofitModels.registerModels.TestingResponseModel
import uz.simplex.classcom.retrofit.ClassComClient
import uz.simplex.classcom.retrofit.ClassComInterface

/**
 * Each next page is requested by its number, worked out from the tests loaded so far. Every
 * request goes into the shared disposable so the view model can cancel it.
 */
class TestDataSource(private val cd: CompositeDisposable) : ItemKeyedDataSource<Int, TestingResponseModel>() {
    private val api: ClassComInterface = ClassComClient.Static.getInstance()
    private var page: Int = 0
    private var count = 0

    /** Set when the first page fails to load; the list then arrives empty and the screen offers a retry. */
    var failed = false

    /**
     * The id of the last loaded test; loadAfter asks for pages by number instead.
     */
    override fun getKey(item: TestingResponseModel): Int {
        return item.id
    }

    override fun loadInitial(
        params: LoadInitialParams<Int>,
        callback: LoadInitialCallback<TestingResponseModel>
    ) {
        cd.add(
            api.getTests(0, params.requestedLoadSize, "id,asc")
                .subscribe({ list ->
                    // number the tests starting from 1
                    var i = 0
                    list.forEach {
                        it.count = ++i
                    }
                    count = i
                    callback.onResult(list)
                }, { e ->
                    Timber.d(e.message)
                    failed = true
                })
        )
    }

    override fun loadAfter(
        params: LoadParams<Int>,
        callback: LoadCallback<TestingResponseModel>
    ) {
        cd.add(api.getTests(params.pageAfter(count), params.requestedLoadSize, "id,asc")
            .subscribe({ list -> list.forEach { it.count = ++count }; callback.onResult(list) },
                { e -> Timber.d(e.message) }))
    }

    /**
     * Left empty, so the list only ever grows forward from the first page.
     */
    override fun loadBefore(
        params: LoadParams<Int>,
        callback: LoadCallback<TestingResponseModel>
    ) {
    }
}
