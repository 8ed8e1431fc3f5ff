/*
 * Holds the paged training list for the screen, built from TrainingDataSourceFactory, and ends its
 * requests when the view model is cleared.
 */
package uz.simplex.classcom.ui.uiMain.training

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList

import io.reactivex.disposables.CompositeDisposable

import uz.simplex.classcom.models.retrofitModels.registerModels.TestingResponseModel

class TrainingDataViewModel : ViewModel() {

    private val cd = CompositeDisposable()
    private val pageSize = 11

    private val sourceFactory = TrainingDataSourceFactory(cd)

    /**
     * The first request asks for 11 × 100 = 1100 items and later ones for 11 each; without
     * placeholders, only loaded items are counted.
     */
    private val config = PagedList.Config.Builder()
        .setPageSize(pageSize)
        .setInitialLoadSizeHint(pageSize * 100)
        .setEnablePlaceholders(false)
        .build()

    var trainingDataList: LiveData<PagedList<TestingResponseModel>> =
        LivePagedListBuilder(sourceFactory, config).build()

    override fun onCleared() {
        super.onCleared()
        cd.dispose()
    }

}
