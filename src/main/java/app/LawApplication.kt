/*
 * Serves as the process-wide hub of a law reader app: it creates the preference store, the chunk
 * and page data objects and the database helper on first use, then reuses the same instance.
 * Theme, font size index, ad display and the saved book start id go through the preference store,
 * and keys that include lawName stay separate per law. onCreate loads the font size arrays, and
 * every size getter indexes them by the stored font size index, so those getters work only after
 * onCreate has run. The companion object holds mutable static settings shared across the process.
 */
package app

import android.app.Application
import android.database.Cursor
import android.util.Log
import androidx.appcompat.app.AppCompatDelegate
import app.chunk.ChunkDao
import app.chunk.PageRepository
import app.database.ChunkDatabase
import app.support.PrefsStore
import java.io.File
import java.io.InputStream
import java.util.Locale

abstract class LawApplication : Application() {
    
    private var prefManager: PrefsStore? = null
    private var dbHelper: ChunkDatabase? = null
    private var chunkRepository: ChunkDao? = null
    private var annexRepository: PageRepository? = null
    /**
     * Set in onCreate along with the other size arrays; reading one before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var listTitleSizeValues: IntArray
    lateinit var listSubTitleSizeValues: IntArray
    lateinit var listTextSizeValues: IntArray
    lateinit var titleSizeValues: IntArray
    lateinit var textSizeValues: IntArray
    lateinit var listSku: Array<String>

    private fun getPrefManager(): PrefsStore {
        if (prefManager == null) {
            prefManager = PrefsStore(applicationContext)
        }

        return prefManager!!
    }

    fun saveBookStartId(id: Long) {
        // The key includes lawName, so each law keeps its own book start id. The theme and font keys
        // are shared.
        getPrefManager().putLong("lawkframework_${lawName}_preference_book", id)
    }

    /**
     * Decides from the stored preference, not from the live night mode, then saves the inverse of
     * what it read: a stored false switches to MODE_NIGHT_YES and saves true.
     */
    fun toggleThemeMode() {
        if (isDarkModeEnabled())
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        else
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)

        // The isDarkModeEnabled call above has already created prefManager, so this safe call does
        // perform the write.
        prefManager?.putBoolean("lawkframework_preference_mode", !isDarkModeEnabled())
    }

    fun getAnnexRepository(): PageRepository {
        if (annexRepository == null) {
            annexRepository =
                PageRepository(
                    this
                )
        }

        return annexRepository!!
    }

    /**
     * Returns 0 when no start id has been saved.
     */
    val bookStartId: Long get() {
        return getPrefManager().getLong("lawkframework_${lawName}_preference_book", 0L)
    }

    fun getChunkRepository(): ChunkDao {
        if (chunkRepository == null) {
            chunkRepository =
                ChunkDao(
                    this
                )
        }

        return chunkRepository!!
    }

    /**
     * Uses the shared companion value currentId, so the result depends on whichever caller last
     * set it.
     */
    fun queryChunks(): Cursor? {
        return getChunkRepository().queryChunks(
            currentId
        )
    }

    val database: ChunkDatabase get() {
        if (dbHelper == null) {
            dbHelper =
                ChunkDatabase(
                    this
                )
        }

        return dbHelper!!
    }

    val databaseFilePath: String get() {
        // The name comes from getDatabaseName, e.g. lawName civil gives civil.db inside the app's
        // database directory.
        return getDatabasePath(getDatabaseName()).getPath()
    }

    fun openDataStream(): InputStream {
        Log.e(TAG, getPackageName())

        // getIdentifier returns 0 when no raw resource is named after lawName, and openRawResource
        // then throws Resources.NotFoundException. The caller gets the open stream and must close
        // it.
        return resources.openRawResource(
            resources.getIdentifier(lawName, "raw", getPackageName())
        )
    }

    fun getEssentialItems() = getAnnexRepository().getPagesByType("essential")

    val fontSizeIndex: Int get() {
        // Defaults to 1, the second entry of each size array; a saved index outside an array's
        // bounds makes the size getters throw.
        return getPrefManager().getInt("lawkframework_preference_fontsize", 1)
    }

    val subTitleSize: Float get() {
        // With index 1 and an array of [14, 16, 18], this returns 16f.
        return listSubTitleSizeValues[fontSizeIndex].toFloat()
    }

    val textSize: Float get() {
        return listTextSizeValues[fontSizeIndex].toFloat()
    }

    val titleSize: Float get() {
        return listTitleSizeValues[fontSizeIndex].toFloat()
    }

    val bodyTextSize: Float get() {
        return textSizeValues[fontSizeIndex].toFloat()
    }

    fun getHeadingSize(): Float {
        return titleSizeValues[fontSizeIndex].toFloat()
    }

    fun getUsefulItems() = getAnnexRepository().getPagesByType("useful")

    fun isDarkModeEnabled(): Boolean {
        // A null from the store also counts as light mode.
        return getPrefManager().getBoolean("lawkframework_preference_mode", false) ?: false
    }

    fun isAdsShown(): Boolean {
        // Ads count as shown for each law until saveShowAds stores false for it.
        return getPrefManager().getBoolean("lawkframework_${lawName}_is_show_adv", true) ?: true
    }

    fun saveFontSizeIndex(index: Int) {
        getPrefManager().putInt("lawkframework_preference_fontsize", index)
    }

    fun saveShowAds(isAdsShown: Boolean) {
        getPrefManager().putBoolean("lawkframework_${lawName}_is_show_adv", isAdsShown)
    }

    override fun onCreate() {
        super.onCreate()
        // Each array needs more entries than the largest font size index ever saved, because every
        // size getter applies that one index to its array.
        listTitleSizeValues = getResources().getIntArray(R.array.list_title_size_values)
        listSubTitleSizeValues = getResources().getIntArray(R.array.list_sub_title_size_values)
        listTextSizeValues = getResources().getIntArray(R.array.list_text_size_values)
        titleSizeValues = getResources().getIntArray(R.array.text_title_size_values)
        textSizeValues = getResources().getIntArray(R.array.text_size_values)
        listSku = getResources().getStringArray(R.array.list_sku)
    }

    companion object {
        /**
         * Companion fields are static: every caller in the process shares them, and they return to
         * these values only when the process restarts.
         */
        var isBodyCompressed: Boolean = false
        var currentId: Int = 0
        var showPartTitle: Boolean = false
        var syncing: Boolean = false
        var adsEnabled: Boolean = false
        var pagerChunkId: Long = 0
        var pagerAnnexId: Long = 0
        var nightMode: Boolean = false
        private val TAG = LawApplication::class.java.simpleName
        var bookId = 1
        /** The data file's PRAGMA user_version; a higher value replaces an older file. */
        var databaseVersion = 1
        var requiredFreeSpaceInMegaBytes = 10L
        var lawName = "name_of_your_law"
        var articleLevel = 10
        private var inputDir = "data/in/"
        private var outputDir = "data/out/"
        var dataFileName = "name_of_your_law_plus_data.txt"
        private var baseUrl = "http://domain_fo_your_law.com"
        private var subPath = "/subpath/"
        private var cacheMap: Map<Int, Long> = mapOf()
        private var firstRun = true
        var levelSpans: Map<Int, Long> = mapOf()
        var pageMap: Map<Int, Long> = mapOf()
        private var cacheDir = inputDir + "cache/"
        private var exportPath = File("../").getCanonicalPath() + "/" + outputDir + "data_final.xml"
        var locale: Locale = Locale.getDefault()
        var wholeLevels: Array<Int> = arrayOf()
        var headerLevels: Array<Int> = arrayOf()
        private var bookmarks: MutableList<Int> = mutableListOf()
        var pageLimit: Int = 50
        var searchQuery: String = ""
        var hasAnnexes: Boolean = true
        private var skipIdsPath = inputDir + "/data_annex_ids_skip.txt"
        private var annexIdsPath = outputDir + "/data_annex_ids.txt"
        private var annexDir = "data/annex/"
        private var annexExportPath = outputDir + "data_annex_final.xml"
        private var showTutorial = true
        private var hiddenTabs: Set<Int> = setOf()
        /**
         * menuTitles and navKeys share the keys 0 to 4, 8 and 9, and the keys 100 and above appear
         * only in menuTitles.
         */
        val menuTitles: HashMap<Int, String> = hashMapOf(
            0 to "general_type",
            1 to "favorites",
            2 to "toc_by_group",
            3 to "toc_by_group2",
            4 to "toc_by_article",
            8 to "toc_by_useful",
            9 to "toc_by_essential",
            100 to "about_program",
            101 to "summary",
            102 to "subscribe",
            200 to "search_by_articles"
        )

        val navKeys: HashMap<Int, String> = hashMapOf(
            0 to "nav_general",
            1 to "nav_favorites",
            2 to "nav_toc_by_group",
            3 to "nav_toc_by_group2",
            4 to "nav_toc_by_article",
            8 to "nav_toc_by_useful",
            9 to "nav_toc_by_essential"
        )

        var recentSearches: MutableList<String> = mutableListOf()

        /**
         * databaseFilePath uses this name too, so a change to lawName makes later calls point at a
         * different file.
         */
        fun getDatabaseName(): String {
            return "$lawName.db"
        }

        // Falls back to 1 when no value is stored for the level
        fun getLevelSpan(level: Int): Long {
            // E.g. levelSpans {3=5} gives 5 for level 3 and 1 for level 4.
            return levelSpans.getOrDefault(level, 1L)
        }

        /**
         * A linear scan of the array, so repeated entries in headerLevels change nothing.
         */
        fun hasHeader(level: Int): Boolean {
            return headerLevels.contains(level)
        }

        fun isWholeLevel(level: Int): Boolean {
            return wholeLevels.contains(level)
        }

    }

}
