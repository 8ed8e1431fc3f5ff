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

    var isUserRegistered: Boolean
        get() = mSharedPreferences.getBoolean(APPENTER, false)
        set(number) {
        // Member edit() takes no arguments, so this call with a lambda resolves to the edit
        // extension in CacheDataKt.kt.
        mSharedPreferences.edit {
            putBoolean(APPENTER, number)
        }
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

    val userToken: String get() {
        // The template turns the nullable result into a String. A missing key gives the ""
        // default.
        return "${mSharedPreferences.getString(TOKEN, "")}"
    }

    val userLogin: String get() {
        return "${mSharedPreferences.getString(USERLOGIN, "")}"
    }

    fun getUserName(): String {
        return "${mSharedPreferences.getString(USERNAME, "")}"
    }

    fun getUserSurName(): String {
        return "${mSharedPreferences.getString(USERSURNAME, "")}"
    }

    var appTheme: Int
        // Until a theme is saved, CLASSICTHEME (1) is returned.
        get() = mSharedPreferences.getInt(APPTHEME, CLASSICTHEME)
        set(theme) {
        mSharedPreferences.edit {
            putInt(APPTHEME, theme)
        }
    }

    var userProfileImage: Boolean
        get() = mSharedPreferences.getBoolean(USERIMAGE, false)
        set(isAvatarChoosed) {
        mSharedPreferences.edit{
            putBoolean(USERIMAGE, isAvatarChoosed).apply()
        }
    }

    var language: String
        // Until a language is saved, RU ("ru") is returned.
        get() = "${mSharedPreferences.getString(APPLANGUAGE, RU)}"
        set(lang) {
        mSharedPreferences.edit {
            putString(APPLANGUAGE, lang)
        }
    }

    var progress: Int
        // Until a progress value is saved, 1 is returned.
        get() = mSharedPreferences.getInt(PROGRESS,1)
        set(lang) {
        mSharedPreferences.edit {
            putInt(PROGRESS, lang)
        }
    }

    var autoSize: Float
        // Until a size is saved, 14 (the seek bar's size for the default progress) is returned.
        get() = mSharedPreferences.getFloat(AUTOSIZE, 14f)
        set(size) {
        mSharedPreferences.edit {
            putFloat(AUTOSIZE, size)
        }
    }

    private object StaticShared {
        var mCacheData: CacheData? = null
    }

    /**
     * Process-wide holder. Only the first init call creates the instance; later contexts are
     * ignored. Reading cacheData before any init throws NullPointerException from the !!.
     */
    object Statics {
        fun init(context: Context) {
            if (StaticShared.mCacheData == null) {
                StaticShared.mCacheData = CacheData(context)
            }
        }

        val cacheData: CacheData get() {
            return StaticShared.mCacheData!!
        }
    }
}
