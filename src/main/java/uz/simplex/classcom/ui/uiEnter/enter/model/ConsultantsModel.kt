/*
 * Holds one consultant's area, name and Telegram nickname as non-null strings.
 */
package uz.simplex.classcom.ui.uiEnter.enter.model

class ConsultantsModel(
    val area: String, val name: String, val telegramNickname: String
)
