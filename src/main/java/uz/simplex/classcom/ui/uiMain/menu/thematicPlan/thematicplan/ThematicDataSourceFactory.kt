/*
 * Builds a fresh ThematicPlanDataSource each time paging asks for one, and publishes it through a
 * LiveData so observers can reach the current source, for example to read its failed flag.
 */
package uz.simplex.classcom.ui.uiMain.menu.thematicPlan.thematicplan

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource

import io.reactivex.disposables.CompositeDisposable

import uz.simplex.classcom.ui.uiMain.menu.thematicPlan.thematicplan.model.ThematicPlanModel

class ThematicDataSourceFactory(private val cd: CompositeDisposable) : DataSource.Factory<Int, ThematicPlanModel>() {
    val thematicPlanDataSourceLiveData = MutableLiveData<ThematicPlanDataSource>()

    override fun create(): DataSource<Int, ThematicPlanModel> {
        // Every source gets the same CompositeDisposable, so clearing it cancels the pending
        // requests of all sources made so far.
        val thematicPlanDataSource = ThematicPlanDataSource(cd)
        // postValue can be called from any thread; observers receive the source later, on the main
        // thread.
        thematicPlanDataSourceLiveData.postValue(thematicPlanDataSource)
        return thematicPlanDataSource
    }
}
