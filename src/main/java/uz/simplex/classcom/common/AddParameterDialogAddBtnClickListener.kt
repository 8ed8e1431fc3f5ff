/*
 * A single-method callback that is handed one AddLessonData value.
 */
package uz.simplex.classcom.common

import uz.simplex.classcom.models.retrofitModels.AddLessonData

interface AddParameterDialogAddBtnClickListener {
    fun onClick(d: AddLessonData)
}
