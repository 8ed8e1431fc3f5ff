package uz.simplex.classcom.ui.global.cache

import android.annotation.SuppressLint
import android.content.SharedPreferences

/**
 * Renaming this file name or any key below leaves values saved under the old name unreachable.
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
 * Default returned by getAppTheme when no theme was saved.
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
