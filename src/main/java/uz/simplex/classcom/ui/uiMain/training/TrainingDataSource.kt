package uz.simplex.classcom.ui.uiMain.training

import androidx.paging.ItemKeyedDataSource

import io.reactivex.disposables.CompositeDisposable

import timber.log.Timber

import uz.simplex.classcom.extension.pageAfter
import uz.simplex.classcom.models.retrofitModels.registerModels.TestingResponseModel
import uz.simplex.classcom.retrofit.ClassComClient
import uz.simplex.classcom.retrofit.ClassComInterface

/**
 * Pages are loaded forward only, by page number. Every request asks for ascending id order.
 */
class TrainingDataSource(private val cd: CompositeDisposable) : ItemKeyedDataSource<Int, TestingResponseModel>() {

    private val api: ClassComInterface = ClassComClient.Static.getInstance()
    private var count = 0

    /** Set when the first page fails to load; the list then arrives empty and the screen offers a retry. */
    var failed = false

    override fun loadInitial(
        params: LoadInitialParams<Int>,
        callback: LoadInitialCallback<TestingResponseModel>
    ) {
        cd.add(api.getTraining(0, params.requestedLoadSize, "id,asc")
            .subscribe({
                // Number the items starting from 1
                it.forEachIndexed { index, item -> item.count = index + 1 }
                // Later pages go on from here; numbering starts again at 1 whenever a new source
                // loads its first page.
                count = it.size
                callback.onResult(it)
            }, {
                Timber.d(it.message)
                failed = true
            }))
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<TestingResponseModel>) {
        cd.add(api.getTraining(params.pageAfter(count), params.requestedLoadSize, "id,asc")
            .subscribe({
                it.forEach { item -> item.count = ++count }
                callback.onResult(it)
            }, {
                Timber.d(it.message)
            }))
    }

    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<TestingResponseModel>) {
    }

    override fun getKey(item: TestingResponseModel): Int {
        return item.id
    }

}
