/*
 * Receives the AddParameterData of the organizer row whose add button was tapped.
 */
package uz.simplex.classcom.common

import uz.simplex.classcom.models.AddParameterData

interface AddBtnClickListener {
    fun onClick(data: AddParameterData)
}
