package uz.simplex.classcom.ui.uiEnter.enter

/**
 * Language codes compared with LocaleHelper.getPersistedData() and passed to setLocale.
 */
const val UZ = "uz"

/**
 * Same value as RU in the cache package, which is the stored language default. Keep both "ru".
 */
const val RU = "ru"
