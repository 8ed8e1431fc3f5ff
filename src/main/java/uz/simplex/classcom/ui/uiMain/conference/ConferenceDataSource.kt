package uz.simplex.classcom.ui.uiMain.conference

import androidx.paging.ItemKeyedDataSource

import io.reactivex.disposables.CompositeDisposable

import timber.log.Timber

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

    /**
     * The id of the last loaded item becomes the key for the next loadAfter request.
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
                    callback.onResult(list)
                }, {
                    // On failure the error is only logged and the callback is not called, so no
                    // page is delivered.
                    Timber.d(it.message)
                })
        )
    }

    override fun loadAfter(
        params: LoadParams<Int>,
        callback: LoadCallback<TestingResponseModel>
    ) {
        // Requests the page following params.key, the id of the last loaded item, in the same id
        // order.
        cd.add(
            api.getConference(params.key, params.requestedLoadSize, "id,asc")
                .subscribe({ callback.onResult(it) }, { Timber.d(it.message) })
        )
    }

    override fun loadBefore(
        params: LoadParams<Int>,
        callback: LoadCallback<TestingResponseModel>
    ) {
    }
}
