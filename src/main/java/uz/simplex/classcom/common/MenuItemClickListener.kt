/*
 * Receives the AddParameterData of the organizer row whose filled item was tapped.
 */
package uz.simplex.classcom.common

import uz.simplex.classcom.models.AddParameterData

interface MenuItemClickListener {
    fun onClick(data: AddParameterData)
}
