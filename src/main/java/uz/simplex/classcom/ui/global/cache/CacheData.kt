package uz.simplex.classcom.ui.global.cache

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

/**
 * Renaming CACHE_NAME or any key below leaves values saved under the old name unreachable.
 */
const val CACHE_NAME = "cache"

const val USERLOGIN = "USERLOGIN"

const val USERNAME = "USERNAME"

const val USERSURNAME = "USERSURNAME"

const val APPENTER = "APPENTER"

const val TOKEN = "TOKEN"

const val APPTHEME = "APPTHEME"

const val USERIMAGE = "USERIMAGE"

/**
 * Default returned by appTheme when no theme was saved.
 */
const val CLASSICTHEME = 1

const val APPLANGUAGE = "APPLANGUAGE"

const val PROGRESS="PROGRESS"

const val RU = "ru"

const val AUTOSIZE = "AUTOSIZE"

// Runs the given edits on a fresh editor and applies them
@SuppressLint("CommitPreferencesEdits", "ApplySharedPref")
fun SharedPreferences.edit(f: (SharedPreferences.Editor.() -> Unit)) {
    val editor = this.edit()
    f(editor)
    // apply() updates the in-memory values at once and writes to disk later.
    editor.apply()
}

/**
 * Wraps the private preferences file CACHE_NAME. Each setter goes through the edit extension, so
 * its writes are applied asynchronously rather than committed.
 */
@SuppressLint("CommitPrefEdits")
class CacheData(context: Context) {
    private var mSharedPreferences: SharedPreferences

    init {
        mSharedPreferences = context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE)
    }

    var isUserRegistered: Boolean
        get() = mSharedPreferences.getBoolean(APPENTER, false)
        set(registered) {
        // Member edit() takes no arguments, so this call with a lambda resolves to the edit
        // extension above.
        mSharedPreferences.edit {
            putBoolean(APPENTER, registered)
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
        set(progress) {
        mSharedPreferences.edit {
            putInt(PROGRESS, progress)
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
