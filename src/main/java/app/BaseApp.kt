package app

import androidx.appcompat.app.AppCompatDelegate

/** The application of this law: its settings, which the data file's ids follow. */
class BaseApp : LawApplication() {
    override fun onCreate() {
        // Articles are level 4. A part (level 1) spans 1000 ids, a chapter 100, a section 10.
        articleLevel = 4
        levelSpans = mapOf(1 to 1000L, 2 to 100L, 3 to 10L)
        // Levels listed by the menus general (0), by group (2) and by group 2 (3); others list articles.
        pageMap = mapOf(0 to 1L, 2 to 2L, 3 to 3L)
        // Article rows in the contents lists show their section.
        headerLevels = arrayOf(articleLevel)
        super.onCreate()
        AppCompatDelegate.setDefaultNightMode(
            if (isDarkModeEnabled()) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO
        )
    }
}
