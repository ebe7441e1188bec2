/*
 * Typed wrapper over one SharedPreferences held in the companion and shared by every PrefsStore.
 * The first constructor call creates it from its context, and later instances reuse it.
 */
package app.support

import android.content.Context
import android.content.SharedPreferences
import preferences.PrefsFactory

class PrefsStore(context: Context) {
    companion object
    {
        private var prefs: SharedPreferences? = null
    }

    init {
        if (prefs == null)
            prefs = PrefsFactory.create(context)
    }

    fun getBoolean(name: String, default: Boolean): Boolean? {
        return try {
            // Falls back to false, not to default, when prefs is null or the read throws, for
            // example when the value stored under name is not a Boolean.
            prefs?.getBoolean(name, default) ?: false
        } catch (e: Exception) { false }
    }

    fun getInt(name: String, default: Int): Int {
        return try {
            // Unlike getBoolean, missing prefs or a failing read yields default.
            prefs?.getInt(name, default) ?: default
        } catch (e: Exception) { default }
    }

    fun getLong(name: String, default: Long): Long {
        return try
            { prefs?.getLong(name, default) ?: default }
        catch
            (e: Exception) { default }
    }

    fun putBoolean(name: String, varValue: Boolean): Unit {
        // apply() updates the in-memory values at once and writes to disk asynchronously, and no
        // write happens while prefs is null.
        prefs?.edit()?.putBoolean(name, varValue)?.apply()
    }

    fun putInt(name: String, varValue: Int): Unit {
        prefs?.edit()?.putInt(name, varValue)?.apply()
    }

    fun putLong(name: String, varValue: Long): Unit {
        prefs?.edit()?.putLong(name, varValue)?.apply()
    }
}
