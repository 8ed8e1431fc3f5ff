/*
 * Creates a new ConferenceDataSource each time the paging library asks for one, handing every
 * source the same CompositeDisposable so that disposing it cancels the requests of all of them,
 * and posts the newest source to a LiveData.
 */
package uz.simplex.classcom.ui.uiMain.conference

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource

import io.reactivex.disposables.CompositeDisposable

import uz.simplex.classcom.models.retrofitModels.registerModels.TestingResponseModel

class ConferenceDataSourceFactory(private val cd: CompositeDisposable) :
    DataSource.Factory<Int, TestingResponseModel>() {

    private val conferenceDataSourceLiveData = MutableLiveData<ConferenceDataSource>()

    override fun create(): DataSource<Int, TestingResponseModel> {
        val conferenceDataSource = ConferenceDataSource(cd)
        conferenceDataSourceLiveData.postValue(conferenceDataSource)
        return conferenceDataSource
    }
}
