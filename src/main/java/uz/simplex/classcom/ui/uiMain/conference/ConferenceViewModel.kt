/*
 * Builds the LiveData of paged conference lists from ConferenceDataSourceFactory and owns the
 * CompositeDisposable that all of its sources share.
 */
package uz.simplex.classcom.ui.uiMain.conference

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList

import io.reactivex.disposables.CompositeDisposable

import uz.simplex.classcom.models.retrofitModels.registerModels.TestingResponseModel

class ConferenceViewModel : ViewModel() {

    private val cd = CompositeDisposable()
    private val pageSize = 11
    private val sourceFactory = ConferenceDataSourceFactory(cd)
    var conferenceDataList: LiveData<PagedList<TestingResponseModel>>

    init {

        // With a page size of 11, the first load asks for 1100 items and each later page for 11;
        // placeholders are off, so the list holds only the items already loaded.
        val myPagingConfig = PagedList.Config.Builder()
            .setPageSize(pageSize)
            .setInitialLoadSizeHint(pageSize * 100)
            .setEnablePlaceholders(false)
            .build()

        conferenceDataList =
            LivePagedListBuilder(sourceFactory, myPagingConfig).build()
    }

    override fun onCleared() {
        super.onCleared()
        // Cancels the requests still running for every source the factory made.
        cd.dispose()
    }
}
