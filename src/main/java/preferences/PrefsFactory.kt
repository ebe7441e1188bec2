/*
 * Gives the app's default SharedPreferences; AppTestBase uses it to point PrefsStore at each
 * test's store.
 */
package preferences

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

object PrefsFactory {
    /** The app's default shared preferences. */
    fun create(context: Context): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
}
