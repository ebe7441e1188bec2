/*
 * Checks the bundled chunk data behind the ChunkDatabase helper held by the test application. The
 * first read copies the file into place. A raised LawApplication.databaseVersion replaces the file
 * but keeps favourites. The validity and free-space checks react to damage and limits. Compressed
 * bodies read back as plain text, a saved book start id narrows repository queries, and saved
 * preferences reach a fresh BaseApp. Several tests change static LawApplication settings, and
 * editFileAndReopen closes the shared helper before building a new one, so the order of steps
 * inside each test matters.
 */
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import app.BaseApp
import app.database.ChunkDatabase
import app.support.PrefsStore
import app.LawApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLog
import java.io.File

class DataTest : AppTestBase() {

    /**
     * The !! throws when the id has no row, so a missing chunk fails the test at this call rather
     * than at a later assertion.
     */
    private fun titleOf(id: Long) = app.database.findChunk(id)!!.title

    /** Changes the copied file behind the helper, then opens it as a new start of the app would. */
    private fun editFileAndReopen(edit: (SQLiteDatabase) -> Unit): ChunkDatabase {
        // Opening the writable handle first means the helper has put the file in place before the
        // edit runs on it.
        app.database.writableDatabase.let(edit)
        // Closing releases the file before a second helper opens it; the helper returned is a
        // separate object from app.database.
        app.database.close()
        return ChunkDatabase(app)
    }

    @Test
    fun firstUseCopiesTheDataFile() {
        val file = File(app.databaseFilePath)
        // Nothing has been read yet, so the file is absent; the title read on the next line is
        // what brings it into place.
        assertFalse(file.exists())
        assertEquals("Part I. General provisions", titleOf(1000L))
        assertTrue(file.exists())
        // The version is read straight through SQLite, not through the helper, so it shows what
        // was written to disk.
        assertEquals(1, SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY).use { it.version })
        assertEquals(listOf("Annex 1. Reading room rules", "Annex 2. Opening hours"), app.getUsefulItems().map { it.title })
        assertEquals("Readers keep quiet, handle books with care and return them to the desk.", app.getAnnexRepository().getPage(1)!!.body)
    }

    @Test
    fun newerVersionReplacesTheFileAndKeepsFavourites() {
        editFileAndReopen { it.execSQL("UPDATE chunk SET title = 'changed' WHERE _id = 1101") }
        assertEquals("changed", titleOf(1101L))

        // Raising the version before reopening makes the new helper treat the file as older. The
        // edited title goes back to the bundled text, while the is_favorite flags set in the same
        // edit survive.
        LawApplication.databaseVersion = 2
        val upgraded = editFileAndReopen {
            it.execSQL("UPDATE chunk SET is_favorite = 1 WHERE _id IN (1111, 1211)")
            it.execSQL("UPDATE chunk SET status = 1 WHERE _id = 1211")
        }
        assertEquals("Article 1. Subject of this law", upgraded.findChunk(1101L)!!.title)
        // Both 1111 and 1211 were flagged favourite, and 1211 also got status 1, but only 1111
        // comes back from the level-1 favourite query.
        assertEquals(listOf(1111L), upgraded.listChunksByLevel(1, true).map { it.id })
    }

    @Test
    fun checksOfTheFileAndTheDisk() {
        assertTrue(app.database.isDatabaseValid())
        // Removing the single row with _id 0 is enough to make the check fail.
        assertFalse(editFileAndReopen { it.execSQL("DELETE FROM chunk WHERE _id = 0") }.isDatabaseValid())
        // Deleting the file lets the next helper copy a fresh one, which passes again until the
        // annex table is dropped.
        File(app.databaseFilePath).delete()
        val copied = ChunkDatabase(app)
        assertTrue(copied.isDatabaseValid())
        copied.writableDatabase.execSQL("DROP TABLE annex")
        assertFalse(copied.isDatabaseValid())
        copied.close()
        File(app.databaseFilePath).delete()
        // Once the file is gone, the closed helper also reports invalid.
        assertFalse(copied.isDatabaseValid())

        // The limit is in megabytes: 0 passes and Long.MAX_VALUE fails here, and 10 is put back
        // afterwards for later code that reads the static.
        LawApplication.requiredFreeSpaceInMegaBytes = 0
        assertTrue(app.database.hasFreeSpace())
        LawApplication.requiredFreeSpaceInMegaBytes = Long.MAX_VALUE
        assertFalse(app.database.hasFreeSpace())
        LawApplication.requiredFreeSpaceInMegaBytes = 10
    }

    @Test
    fun corruptFileGoesToTheHelpersHandler() {
        app.database.close()
        // Overwriting the closed file with text makes the next open fail as a database, which
        // reaches the helper's handler that logs under the CorruptionHandler tag.
        File(app.databaseFilePath).writeText("not a database")
        app.database.readableDatabase
        assertTrue(ShadowLog.getLogsForTag("CorruptionHandler").any { it.msg.startsWith("onCorruption") })
        assertFalse(app.database.isDatabaseValid())
    }

    @Test
    fun compressedBodiesReadAsThePlainOnes() {
        val plain = app.database.findChunk(1111L)!!.body
        // The flag is switched after the first read, so the same chunk is compared in plain and
        // decoded form, both for single lookups and for getNextChunks.
        LawApplication.isBodyCompressed = true
        assertEquals(plain, app.database.findChunk(1111L)!!.body)
        assertEquals(listOf("The terms used in this law.", "Access to books."),
            app.getChunkRepository().getNextChunks(app.database.findChunk(1100L)!!).map { it.body })
        assertTrue(plain.startsWith("<p>A <b>reading room</b>"))
    }

    @Test
    fun bookStartIdKeepsListsPagesAndSearchToItsRange() {
        // With the start at 2000, number queries, search and range listing return only rows from
        // that book. Saving 0 widens them again, to 7 rows and 2 rows.
        app.saveBookStartId(2000L)
        assertEquals(2000L, app.bookStartId)
        val repository = app.getChunkRepository()
        assertEquals(listOf(2111L), repository.getChunksByNumber(4, true).map { it.id })
        assertEquals(listOf(2111L), repository.searchChunks("law").map { it.id })
        assertEquals(listOf(2000L), repository.getChunksInRange(repository.getChunk(2000L)!!).map { it.id })
        app.saveBookStartId(0L)
        assertEquals(7, repository.getChunksByNumber(4, true).size)
        assertEquals(2, repository.getChunksInRange(repository.getChunk(2000L)!!).size)
    }

    @Test
    fun preferencesOutliveTheApplicationInstance() {
        app.saveFontSizeIndex(2)
        app.toggleThemeMode()
        app.saveShowAds(false)
        app.saveBookStartId(1000L)
        // Clearing PrefsStore's static prefs field by reflection forces the next BaseApp to load
        // its store again instead of reusing the cached one.
        PrefsStore::class.java.getDeclaredField("prefs").apply { isAccessible = true }.set(null, null)
        val next = BaseApp()
        // attachBaseContext is protected on ContextWrapper, so reflection gives the new BaseApp
        // the test's base context before onCreate runs.
        val attach = android.content.ContextWrapper::class.java.getDeclaredMethod("attachBaseContext", android.content.Context::class.java)
            .apply { isAccessible = true }
        attach.invoke(next, app.baseContext)
        next.onCreate()
        assertEquals(2, next.fontSizeIndex)
        assertTrue(next.isDarkModeEnabled())
        assertFalse(next.isAdsShown())
        assertEquals(1000L, next.bookStartId)
        // A write through a third instance is seen by next, so next does not keep its own copy of
        // bookStartId.
        BaseApp().apply { attach.invoke(this, app.baseContext) }.saveBookStartId(1100L)
        assertEquals(1100L, next.bookStartId)
    }
}
