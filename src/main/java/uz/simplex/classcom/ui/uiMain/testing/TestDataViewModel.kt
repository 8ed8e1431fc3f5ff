/*
 * Keeps the paged test list across configuration changes. A LivePagedListBuilder pulls data
 * sources from the factory, and one disposable, shared with every source, is disposed when the
 * model is cleared.
 */
package uz.simplex.classcom.ui.uiMain.testing

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList

import io.reactivex.disposables.CompositeDisposable

import uz.simplex.classcom.models.retrofitModels.registerModels.TestingResponseModel

class TestDataViewModel : ViewModel() {
    private val cd = CompositeDisposable()
    private val pageSize =11
    private val sourceFactory: TestDataSourceFactory = TestDataSourceFactory(cd)

    var testDataList :LiveData<PagedList<TestingResponseModel>>

    init {
        // The initial load hints 11 × 100 = 1100 tests, and each later page asks for 11, without
        // placeholders.
        val config = PagedList.Config.Builder()
            .setPageSize(pageSize)
            .setInitialLoadSizeHint(pageSize * 100)
            .setEnablePlaceholders(false)
            .build()
        testDataList = LivePagedListBuilder(sourceFactory,config).build()
    }

    override fun onCleared() {
        super.onCleared()
        cd.dispose()
    }
}
