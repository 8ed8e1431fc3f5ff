package uz.simplex.classcom.ui.uiMain.conference

import androidx.paging.ItemKeyedDataSource

import io.reactivex.disposables.CompositeDisposable

import timber.log.Timber

import uz.simplex.classcom.extension.pageAfter
import uz.simplex.classcom.models.retrofitModels.registerModels.TestingResponseModel
import uz.simplex.classcom.retrofit.ClassComClient
import uz.simplex.classcom.retrofit.ClassComInterface

/**
 * Pages conference items keyed by item id. Every request is added to cd so its owner can dispose
 * them together.
 */
class ConferenceDataSource(private val cd: CompositeDisposable) :
    ItemKeyedDataSource<Int, TestingResponseModel>() {
    private val api: ClassComInterface = ClassComClient.Static.getInstance()
    private var count = 0

    /** Set when the first page fails to load; the list then arrives empty and the screen offers a retry. */
    var failed = false

    /**
     * The id of the last loaded item; loadAfter asks for pages by number instead.
     */
    override fun getKey(item: TestingResponseModel): Int = item.id

    override fun loadInitial(
        params: LoadInitialParams<Int>,
        callback: LoadInitialCallback<TestingResponseModel>
    ) {
        // The first page starts at 0, sorted by id ascending. Items get a 1-based count from their
        // position, so the third item gets 3.
        cd.add(
            api.getConference(0, params.requestedLoadSize, "id,asc")
                .subscribe({ list ->
                    list.forEachIndexed { index, testingResponseModel ->
                        testingResponseModel.count = index + 1
                    }
                    count = list.size
                    callback.onResult(list)
                }, {
                    // On failure the error is logged and the callback is not called, so no page is
                    // delivered; failed tells the screen.
                    Timber.d(it.message)
                    failed = true
                })
        )
    }

    override fun loadAfter(
        params: LoadParams<Int>,
        callback: LoadCallback<TestingResponseModel>
    ) {
        // Requests the page that follows the items loaded so far, in the same id order. Its items go
        // on counting from the last loaded one.
        cd.add(
            api.getConference(params.pageAfter(count), params.requestedLoadSize, "id,asc")
                .subscribe({ list -> list.forEach { it.count = ++count }; callback.onResult(list) }, { Timber.d(it.message) })
        )
    }

    override fun loadBefore(
        params: LoadParams<Int>,
        callback: LoadCallback<TestingResponseModel>
    ) {
    }
}
