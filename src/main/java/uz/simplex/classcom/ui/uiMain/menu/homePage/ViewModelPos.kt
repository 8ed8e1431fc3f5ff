/*
 * Shares three observable values among the fragments of one activity: a day index from the
 * organizer, the graph's day index, and a changed flag. GraphFragment observes the first and third
 * and writes the second. Setting value directly means each setter must be called on the main
 * thread.
 */
package uz.simplex.classcom.ui.uiMain.menu.homePage

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class ViewModelPos : ViewModel() {
    val liveOrganizerPosition = MutableLiveData<Int>()
    val liveGraphPosition = MutableLiveData<Int>()
    val liveFragmentChanged = MutableLiveData<Boolean>()

    fun changeOrganizerPos(pos: Int) {
        liveOrganizerPosition.value = pos;
    }

    fun changeGraphPos(pos: Int) {
        liveGraphPosition.value = pos;
    }

    fun changeFragment(ischanged: Boolean) {
        liveFragmentChanged.value = ischanged
    }

}
