@file:JvmName("GraphFragmentKt")

package uz.simplex.classcom.ui.uiMain.menu.homePage

/**
 * These are language codes; setInitialTime checks the persisted language against "ru".
 */
private const val UZ = "uz"
private const val RU = "ru"
