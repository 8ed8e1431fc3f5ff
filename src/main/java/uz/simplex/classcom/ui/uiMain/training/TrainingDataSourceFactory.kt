/*
 * Makes a new TrainingDataSource each time paging asks for one, all sharing the view model's
 * CompositeDisposable, and publishes the newest source in a LiveData.
 */
package uz.simplex.classcom.ui.uiMain.training

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource

import io.reactivex.disposables.CompositeDisposable

import uz.simplex.classcom.models.retrofitModels.registerModels.TestingResponseModel

class TrainingDataSourceFactory(private val cd: CompositeDisposable) :
    DataSource.Factory<Int, TestingResponseModel>() {

    private val trainingDataSourceLiveData = MutableLiveData<TrainingDataSource>()

    override fun create(): DataSource<Int, TestingResponseModel> {
        val trainingDataSource = TrainingDataSource(cd)
        // postValue may be called off the main thread.
        trainingDataSourceLiveData.postValue(trainingDataSource)
        return trainingDataSource
    }

}
