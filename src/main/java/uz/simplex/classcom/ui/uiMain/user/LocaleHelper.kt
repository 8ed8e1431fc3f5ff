package uz.simplex.classcom.ui.uiMain.user

import android.content.Context
import android.content.res.Configuration

import java.util.Locale

import uz.simplex.classcom.ui.global.cache.CacheData

/**
 * Keeps the chosen language ("ru" or "uz") in CacheData and applies it to a context's resources.
 */
object LocaleHelper {

    fun setLocale(context: Context?, language: String) {
        CacheData.Statics.cacheData.language = language
        val locale = Locale(language)
        Locale.setDefault(locale)
        context?.resources?.let {
            val config = Configuration(it.configuration)
            config.setLocale(locale)
            it.updateConfiguration(config, it.displayMetrics)
        }
    }

    fun getPersistedData(): String = CacheData.Statics.cacheData.language
}
