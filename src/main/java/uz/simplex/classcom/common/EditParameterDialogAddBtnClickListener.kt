/*
 * A single-method callback that is handed one EditLessonData value.
 */
package uz.simplex.classcom.common

import uz.simplex.classcom.models.retrofitModels.EditLessonData

interface EditParameterDialogAddBtnClickListener {
    fun onClick(d: EditLessonData)
}
