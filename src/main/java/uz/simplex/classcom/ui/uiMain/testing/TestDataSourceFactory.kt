/*
 * Builds a new TestDataSource that holds the shared disposable each time the paging library asks
 * for one, and posts it to a private LiveData.
 */
package uz.simplex.classcom.ui.uiMain.testing

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource

import io.reactivex.disposables.CompositeDisposable

import uz.simplex.classcom.models.retrofitModels.registerModels.TestingResponseModel

class TestDataSourceFactory(private val cd: CompositeDisposable) :
    DataSource.Factory<Int, TestingResponseModel>() {

    private val testDataSourceLiveData = MutableLiveData<TestDataSource>()

    override fun create(): DataSource<Int, TestingResponseModel> {
        val source = TestDataSource(cd)
        // postValue delivers later on the main thread, after the source returns.
        testDataSourceLiveData.postValue(source)
        return source
    }
}
