package uz.simplex.classcom.ui.global.cache

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

/**
 * Wraps the private preferences file CACHE_NAME. Each setter goes through the edit extension, so
 * its writes are applied asynchronously rather than committed.
 */
@SuppressLint("CommitPrefEdits")
class CacheData(context: Context) {
    private var mSharedPreferences: SharedPreferences
    private var mEditor: SharedPreferences.Editor? = null

    init {
        mSharedPreferences = context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE)
    }

    fun setUserRegistered(number: Boolean) {
        // Member edit() takes no arguments, so this call with a lambda resolves to the edit
        // extension in CacheDataKt.kt.
        mSharedPreferences.edit {
            putBoolean(APPENTER, number)
        }
    }

    fun isUserRegistered(): Boolean {
        return mSharedPreferences.getBoolean(APPENTER, false)
    }

    fun setUserLogin(login: String, token: String) {
        mSharedPreferences.edit {
            putString(USERLOGIN, login)
            putString(TOKEN, token)
        }
    }

    fun setUserData(name: String, surname: String) {
        mSharedPreferences.edit {
            putString(USERNAME, name)
            putString(USERSURNAME, surname)
        }
    }

    fun getUserToken(): String {
        // The template turns the nullable result into a String. A missing key gives the ""
        // default.
        return "${mSharedPreferences.getString(TOKEN, "")}"
    }

    fun getUserLogin(): String {
        return "${mSharedPreferences.getString(USERLOGIN, "")}"
    }

    fun getUserName(): String {
        return "${mSharedPreferences.getString(USERNAME, "")}"
    }

    fun getUserSurName(): String {
        return "${mSharedPreferences.getString(USERSURNAME, "")}"
    }

    fun setAppTheme(theme: Int) {
        mSharedPreferences.edit {
            putInt(APPTHEME, theme)
        }
    }

    fun setUserProfileImage(isAvatarChoosed: Boolean) {
        mSharedPreferences.edit{
            putBoolean(USERIMAGE, isAvatarChoosed).apply()
        }
    }

    fun getUserProfileImage(): Boolean {
        return mSharedPreferences.getBoolean(USERIMAGE, false)
    }

    fun getAppTheme(): Int {
        // Until a theme is saved, CLASSICTHEME (1) is returned.
        return mSharedPreferences.getInt(APPTHEME, CLASSICTHEME)
    }

    fun setLanguage(lang: String) {
        mSharedPreferences.edit {
            putString(APPLANGUAGE, lang)
        }
    }

    fun setProgress(lang: Int) {
        mSharedPreferences.edit {
            putInt(PROGRESS, lang)
        }
    }

    fun getLanguage(): String {
        // Until a language is saved, RU ("ru") is returned.
        return "${mSharedPreferences.getString(APPLANGUAGE, RU)}"
    }

    fun getProgress(): Int {
        // Until a progress value is saved, 1 is returned.
        return mSharedPreferences.getInt(PROGRESS,1)
    }

    fun setAutoSize(size: Float) {
        mSharedPreferences.edit {
            putFloat(AUTOSIZE, size)
        }
    }

    fun getAutoSize(): Float {
        // NaN marks "never set" so any stored size can be told apart from it. Test it with
        // isNaN(), since NaN never equals itself.
        return mSharedPreferences.getFloat(AUTOSIZE, Float.NaN)
    }

    private object StaticShared {
        var mCacheData: CacheData? = null
    }

    /**
     * Process-wide holder. Only the first init call creates the instance; later contexts are
     * ignored. getCacheData before any init throws NullPointerException from the !!.
     */
    object Statics {
        fun init(context: Context) {
            if (StaticShared.mCacheData == null) {
                StaticShared.mCacheData = CacheData(context)
            }
        }

        fun getCacheData(): CacheData {
            return StaticShared.mCacheData!!
        }
    }
}
