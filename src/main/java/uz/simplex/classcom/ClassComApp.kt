/*
 * Initialises the shared CacheData holder with the application when the process starts.
 */
package uz.simplex.classcom

import android.app.Application

import uz.simplex.classcom.ui.global.cache.CacheData

class ClassComApp : Application() {
    override fun onCreate() {
        super.onCreate()
        CacheData.Statics.init(this)
    }
}
