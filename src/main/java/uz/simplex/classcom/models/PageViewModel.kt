/*
 * Shares one AddParameterData among observers through LiveData, and setData replaces whatever
 * value they currently see.
 */
package uz.simplex.classcom.models

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class PageViewModel : ViewModel() {
    /**
     * Observers registered on this field receive each new value passed to setData.
     */
    val data = MutableLiveData<AddParameterData>()
    fun setData(index : AddParameterData) {
        // Assigning value directly must happen on the main thread; background threads would need
        // postValue instead.
        data.value = index
    }
}
