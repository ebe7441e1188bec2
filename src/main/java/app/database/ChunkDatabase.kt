/*
 * Extracts a SQLite file of chunks and annexes from a zip archive that the application opens, and
 * serves queries against it. Construction checks the file first: a missing file is extracted, and
 * an older stored version is replaced, with chunk favorites carried across. Read methods turn rows
 * of the "chunk", "annex" and "chunk_fts" tables into Chunk and Page objects, using projections
 * from ChunkProjections and AnnexProjections. Body text is read as a gzip blob or as plain text,
 * depending on LawApplication.isBodyCompressed. Chunk ids are grouped into pages by level spans
 * from LawApplication, and myApp.bookStartId can narrow several queries to one id window.
 */
package app.database

import app.LawApplication
import app.chunk.Chunk
import app.chunk.Page
import app.support.GzipStrings
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteCantOpenDatabaseException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipInputStream

class ChunkDatabase(private val myApp: LawApplication) : SQLiteOpenHelper(
    myApp,
    LawApplication.getDatabaseName(),
    null,
    LawApplication.databaseVersion,
    CorruptionHandler(true)
) {
    /**
     * This runs during construction, so the file on disk is extracted or version-checked before
     * callers use the helper. false means extraction happens only when the file is missing or not
     * a regular file.
     */
    init {
        checkDatabase(false)
    }

    /**
     * No tables are built here; the schema and rows come only from the extracted archive.
     */
    override fun onCreate(db: SQLiteDatabase) {
        Log.e(TAG, "onCreate!!!")
    }

    /**
     * Version changes are handled by checkAndUpgrade before the helper opens the file, so this
     * only logs.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        Log.e(TAG, "onUpgrade update from  $oldVersion to $newVersion")
    }



    /**
     * When isBodyCompressed is set, the body comes from the gzip blob in "body_compress". Otherwise it
     * comes from "body", which must hold text. An absent column or a null value gives "".
     */
    private fun readBody(cursor: Cursor): String {
        if (LawApplication.isBodyCompressed) {
            val index = cursor.getColumnIndex("body_compress")
            if (index > 0) {
                // A non-null blob is unzipped and returned at once. A null blob falls through to
                // the empty-string return.
                cursor.getBlob(index)?.also { return GzipStrings.gunzipToString(it) }
            }
        } else {
            val index = cursor.getColumnIndex("body")
            if (index > 0 && cursor.getType(index) == Cursor.FIELD_TYPE_STRING) return cursor.getString(index)
        }
        return ""
    }

    /**
     * Sets is_favorite to 1 for every listed id in one UPDATE whose IN list is the comma-joined
     * ids, so [3, 17] gives "_id IN (3,17)". Rows not listed keep their value, and an empty list
     * issues no query. checkAndUpgrade calls this after a fresh copy to restore favorites.
     */
    fun markFavorites(favorites: ArrayList<Long>) {
        if (!favorites.isEmpty()) {
            val favoritesSQLStr = favorites.joinToString(",")
            val values = ContentValues().apply {
                put("is_favorite", 1)
            }
            val database = writableDatabase
            try {
                database.update(
                    "chunk",
                    values,
                    "_id IN ($favoritesSQLStr)",
                    null
                )
            } catch (e: SQLiteException) {
                Log.e(TAG, "updateQuoteFavorites: SQLiteException " + e.message)
            }
        }
    }

    fun listAnnexes(type: String): ArrayList<Page> {
        val listFromDB = ArrayList<Page>()
        // Any type other than "useful" selects essential annexes.
        val selection = if (type == "useful") "is_useful=? " else "is_essential=? "
        val selectionArgs = arrayOf("1")
        // Newest create_date comes first, and equal dates fall back to the higher _id.
        val sortOrder = "create_date DESC, _id DESC"
        readableDatabase.query(
            "annex",
            AnnexProjections.listProjection(),
            selection,
            selectionArgs,
            null,
            null,
            sortOrder
        ) ?.use {
            val idInd = it.getColumnIndex("_id")
            val titleInd = it.getColumnIndex("title")
            val createInd = it.getColumnIndex("create_date")
            while (it.moveToNext()) {
                val id = it.getLong(idInd)
                val title = it.getString(titleInd)
                val create = it.getInt(createInd)
                // Only _id, title and create_date are read, so each Page is built with the
                // three-argument constructor and has no body.
                listFromDB.add(Page(id, title, create))
            }
        }
        return listFromDB
    }

    /**
     * The value stored in is_favorite is chunk.favorite. Errors are logged only.
     */
    fun updateChunkFavorite(chunk: Chunk) {
        val values = ContentValues().apply {
            put("is_favorite", chunk.favorite)
        }
        val database = writableDatabase
        try {
            // The Long id is written straight into the WHERE text instead of being bound as an
            // argument.
            database.update("chunk",
                values,
                "_id=${chunk.id}",
                null
            )
        } catch (e: SQLiteException) {
            Log.e(TAG, "updateChunkFavorite: SQLiteException " + e.message)
        }
    }

    /**
     * isFull takes precedence over isBodyCompressed when the projection is chosen. Returns null when no
     * row has this id.
     */
    fun findChunk(id: Long, isFull: Boolean = false): Chunk? {
        readableDatabase.query(
            "chunk",
            when {
            isFull -> ChunkProjections.fullProjection()
            LawApplication.isBodyCompressed -> ChunkProjections.compressedProjection()
            else -> ChunkProjections.plainProjection()
        },
            "_id=?",
            arrayOf(id.toString()),
            null,
            null,
            null
        )?.use { cursor ->
            cursor.getColumnIndex("_id").also { idInd ->
                val levelInd = cursor.getColumnIndex("level")
                val titleInd = cursor.getColumnIndex("title")
                val favInd = cursor.getColumnIndex("is_favorite")
                // Only the first matching row is read. A null cursor or an empty result falls
                // through to the null return.
                if (cursor.moveToFirst()) {
                    return Chunk(
                        cursor.getLong(idInd),
                        cursor.getInt(levelInd),
                        cursor.getString(titleInd)
                    ).let {
                        // is_favorite is present only in some projections. When its index is not
                        // positive, favorite keeps the value the Chunk constructor gave it.
                        if (favInd > 0) {
                            it.favorite = cursor.getInt(favInd)
                        }
                        // The body is read according to isBodyCompressed even when isFull picked
                        // the projection, so the body column that flag expects must be in the full
                        // projection for the body to be filled.
                        it.body = readBody(cursor)
                        return it
                    }
                }
            }
        }
        return null
    }

    fun findParentChunk(childChunk: Chunk): Chunk? {
        childChunk.let {
            // Numbers below 2 have no parent.
            if (it.number < 2) {
                return null
            } else {
                // Get page size of current chunk number
                val pageSize = LawApplication.getLevelSpan(it.number - 1)
                // Parent chunk number is the first one which page includes current chunk id
                val parentId = (childChunk.id / pageSize) * pageSize
                // The id is rounded down to a multiple of the span for number - 1. With a span of
                // 100, child 1234 gives parent 1200, which is then loaded with the full
                // projection. The span must not be 0, because Long division by zero throws
                // ArithmeticException.
                return findChunk(parentId, true)
            }
        }
    }

    fun findAnnex(id: Long, isFull: Boolean = false): Page? {
        readableDatabase.query(
            "annex",
            AnnexProjections.fullProjection(),
            "_id=?",
            arrayOf(id.toString()),
            null,
            null,
            null
        )?.use { cursor ->
            return cursor.getColumnIndex("_id").run {
                val idInd = this
                val titleInd = cursor.getColumnIndex("title")
                val createInd = cursor.getColumnIndex("create_date")
                val bodyInd = cursor.getColumnIndex("body")
                // run returns the Page, or null when no row matches, and the return inside use
                // passes it out. The body comes from the "body" column of the full annex
                // projection.
                if (cursor.moveToFirst()) {
                    Page(
                        cursor.getLong(idInd),
                        cursor.getString(titleInd),
                        cursor.getInt(createInd),
                        cursor.getString(bodyInd)
                    )
                } else {
                    null
                }
            }
        }
        return null
    }

    /**
     * This is a half-open id window starting at bookStartId, with a width of levelSpans[1] (default
     * 1). For example, bookStartId 5000 with a width of 200 gives "_id>=5000 AND _id<5200". It is
     * null when bookStartId is not positive, which means no filter.
     */
    private fun getIdRangeFilter(): String? {
        if (myApp.bookStartId > 0L) {
            val fromId = myApp.bookStartId
            val toId = fromId + (LawApplication.levelSpans[1] ?: 1L)
            return "_id>=${myApp.bookStartId} AND _id<$toId"
        }
        return null
    }

    private fun tableExists(tableName: String): Boolean {
        // Any sqlite_master row whose tbl_name matches counts as present. The cursor is closed on
        // both paths.
        val cursor: Cursor = readableDatabase.rawQuery(
            "select DISTINCT tbl_name from sqlite_master where tbl_name = '$tableName'",
            null
        )
        if (cursor.count > 0) {
            cursor.close()
            return true
        }
        cursor.close()
        return false
    }


    /**
     * Loads the chunks shown together with chunkCurr at its level: either the whole level, or the
     * page of ids that contains it.
     */
    fun loadChunkPage(chunkCurr: Chunk): ArrayList<Chunk> {
        val listFromDB = ArrayList<Chunk>()
        val selectionArgs = ArrayList<String>()
        val pageSize = LawApplication.getLevelSpan(chunkCurr.number - 1)
        var selection: String
        // The whole level is used when LawApplication marks it so, or when the span is 1, since a
        // page of one id would hold only the chunk itself.
        if (LawApplication.isWholeLevel(chunkCurr.number) || pageSize == 1L) {
            selection = "level=? "
            selectionArgs.add(chunkCurr.number.toString())
        } else {
            // With a span of 100 and id 1234, this gives BETWEEN 1200 AND 1300. BETWEEN includes
            // both ends, so id 1300 is included too.
            val minIdVal = (chunkCurr.id / pageSize) * pageSize
            val maxIdVal = (chunkCurr.id / pageSize + 1) * pageSize
            selection = " level=? AND _id BETWEEN ? AND ? "
            selectionArgs.add(chunkCurr.number.toString())
            selectionArgs.add(minIdVal.toString())
            selectionArgs.add(maxIdVal.toString())
        }
        // The favorites holder keeps only rows with is_favorite set.
        if (LawApplication.currentId == 1) { // Favorites page holder
            selection += " AND is_favorite=1 "
        }
        getIdRangeFilter()?.also {
            // selection always has the level condition at this point, so " AND " is always added
            // before the book window.
            if (selection.isNotEmpty()) selection += " AND "
            selection += it
        }
        readableDatabase.query(
            "chunk",
            ChunkProjections.fullProjection(),
            selection,
            selectionArgs.toTypedArray(),
            null,
            null,
            "_id ASC"
        ) ?.use {
            val idInd = it.getColumnIndex("_id")
            val titleInd = it.getColumnIndex("title")
            val typeInd = it.getColumnIndex("level")
            val dataInd = it.getColumnIndex("delta")
            while (it.moveToNext()) {
                val chunkId = it.getLong(idInd)
                val chunkType = it.getInt(typeInd)
                val chunkTitle = it.getString(titleInd)
                // A null delta is turned into "" before being passed as the fourth Chunk argument.
                val chunkData = it.getString(dataInd) ?: ""
                listFromDB.add(Chunk(chunkId, chunkType, chunkTitle, chunkData))
            }
        }
        return listFromDB
    }

    /**
     * Loads one span of ids starting at chunk.id at a single level. In child mode, a level-2 chunk
     * 1200 whose span is 100 loads level-3 rows with ids 1200 to 1300 inclusive. In parent mode,
     * articleLevel rows are loaded over the span of articleLevel - 1.
     */
    fun loadChunksInRange(chunk: Chunk, isParent: Boolean): ArrayList<Chunk> {
        val listFromDB = ArrayList<Chunk>()
        val selectionArgs = ArrayList<String>()
        val projections = when {
            isParent -> ChunkProjections.parentProjection()
            LawApplication.isBodyCompressed -> ChunkProjections.compressedProjection()
            else -> ChunkProjections.plainProjection()
        }
        // In parent mode, rows of level articleLevel are loaded. Otherwise the next level down is
        // loaded.
        val type = if (isParent) LawApplication.articleLevel else chunk.number + 1
        // The window width is the span of the level above the level being loaded.
        val limit = LawApplication.getLevelSpan(if (isParent) type - 1 else chunk.number)
        val rightVal = chunk.id + limit
        val selection = " level=? AND _id BETWEEN ? AND ?"
        selectionArgs.add(type.toString())
        selectionArgs.add(chunk.id.toString())
        selectionArgs.add(rightVal.toString())
        readableDatabase.query(
            "chunk",
            projections,
            selection,
            selectionArgs.toTypedArray(),
            null,
            null,
            "_id ASC"
        )?.use {
            val idInd = it.getColumnIndex("_id")
            val titleInd = it.getColumnIndex("title")
            val levelInd = it.getColumnIndex("level")
            while (it.moveToNext()) {
                val chunkId = it.getLong(idInd)
                val chunkType = it.getInt(levelInd)
                val chunkTitle = it.getString(titleInd)
                // The body depends on isBodyCompressed even with the parent projection. It is ""
                // when that column is missing.
                val chunkBody = readBody(it)
                listFromDB.add(Chunk(chunkId, chunkType, chunkTitle, chunkBody))
            }
        }
        return listFromDB
    }

    fun hasFreeSpace(): Boolean {
        Log.e(TAG,"---checkFreeSpace---")
        try {
            // Free bytes on the volume holding the database path are divided down to whole
            // megabytes. Integer division truncates, so 1.9 MB counts as 1.
            val freeSpaceInMegaBytes = File(myApp.databaseFilePath).freeSpace / (1024 * 1024)
            if (freeSpaceInMegaBytes < LawApplication.requiredFreeSpaceInMegaBytes) {
                return false
            }
        } catch (e: NullPointerException) {
            // A null path is logged and then treated as enough space.
            Log.e(TAG,"---checkFreeSpace NullPointerException: "+ e.message)
        }
        return true
    }

    fun isDatabaseValid(): Boolean {
        Log.e(TAG,"checkDataBaseIntegrity")
        val file = File(myApp.databaseFilePath)
        // Check file exists
        when {
            // The checks run in order and the first failure returns false, so the table lookups
            // run only on an openable file.
            !file.exists() -> return false
            readableDatabase == null -> return false
            // If annex is supported and its table does not exist
            LawApplication.hasAnnexes && !tableExists("annex") -> return false
            // If main table not exist
            !tableExists("chunk") -> return false
            // The last check requires a chunk row with _id 0 to exist and be readable.
            findChunk(0L) == null -> return false
        }
        return true
    }

    fun checkDatabase(forceExtract: Boolean) {
        Log.e(TAG,"checkDataBaseExists")
        val file = File(myApp.databaseFilePath)
        when {
            // forceExtract always re-extracts. Otherwise an existing regular file goes through the
            // version check.
            !file.exists() || !file.isFile() ||  forceExtract -> ensureDatabaseCopied()
            else -> checkAndUpgrade()
        }
    }

    /**
     * Opens the file directly rather than through the helper, so its stored version can be
     * compared before the helper opens it. Replacement happens only when the bundled
     * databaseVersion is higher.
     */
    private fun checkAndUpgrade() {
        Log.e(TAG, "checkAndUpgrade()")
        val oldDB: SQLiteDatabase
        try {
            oldDB = SQLiteDatabase.openDatabase(myApp.databaseFilePath, null, SQLiteDatabase.OPEN_READWRITE) ?: return
            Log.e(TAG,"VERSIONS(new|curr): "+ LawApplication.databaseVersion + " === "+oldDB.version)
            if (LawApplication.databaseVersion <= oldDB.version) {
                oldDB.close()
                return
            }
            Log.e(TAG,"DB to UPDATE on version: "+ LawApplication.databaseVersion )
        } catch (e: SQLiteCantOpenDatabaseException) {
            Log.e(TAG, "checkAndUpgrade SQLiteCantOpenDatabaseException for update ")
            // A file that cannot be opened is left in place and not replaced.
            return
        }
        var favoritesCache = ArrayList<Long>()
        try {
            // Favorites are read from the old file before it is overwritten. If the read fails,
            // the list stays empty and no favorites are carried over.
            favoritesCache = getFavoriteChunkIds()
        }
        catch ( e:  SQLiteException) {
            Log.e(TAG,"checkUpgrade problem with Favoirtes " + e.message)
        }
        try {
            // The direct handle is closed before extraction deletes and rewrites the file.
            // Favorites are then written into the new copy.
            oldDB.close()
            ensureDatabaseCopied()
            if (favoritesCache.size > 0) markFavorites(favoritesCache)
        } catch (e: SQLiteCantOpenDatabaseException) {
            Log.e(TAG, "checkAndUpgrade SQLiteCantOpenDatabaseException for update ")
            return
        }
    }

    /**
     * Collects ids of chunks with status 0 that are marked favorite, for checkAndUpgrade to
     * re-apply after a copy.
     */
    private fun getFavoriteChunkIds(): ArrayList<Long> {
        val favoriteChunks = ArrayList<Long>()
        readableDatabase.query(
            "chunk",
            ChunkProjections.idProjection(),
            "status=? AND is_favorite=? ",
            /*selectionArgs*/ arrayOf("0", "1"),
            /*groupBy*/ null,
            /*having*/ null,
            /*orderBy*/null
        )?.use { cursor->
            cursor.getColumnIndex("_id").run {
                while(cursor.moveToNext()) {
                    favoriteChunks.add(cursor.getLong(this))
                }
            }
        }
        return favoriteChunks
    }

    private fun ensureDatabaseCopied() {
        // Both helper handles are closed so that no open connection holds the old file while it is
        // deleted and rewritten.
        readableDatabase.close()
        writableDatabase.close()
        try {
            copyFromZipFile()
            Log.e(TAG,"checkDataBaseExists->copyFromZipFile")
        } catch (e: IOException) {
            Log.e(TAG, "checkDataBaseExists() -> copyFromZipFile() error: " + e.message)
            // The IOException is rethrown as an Error, so catch blocks for SQLiteException or
            // IOException do not absorb it, and the failure escapes construction.
            throw Error("Error copying database", e)
        }
    }

    /**
     * Every entry in the archive is appended, in order, to the same output file. A read error
     * deletes the partial file and is thrown on. All streams are closed in finally.
     */
    private fun copyFromZipFile() {
        Log.e(TAG, "copyFromZipFile()")
        val gZipFIS = myApp.openDataStream()
        val newDBFile = File(myApp.databaseFilePath)
        newDBFile.mkdirs()
        if (newDBFile.exists()) newDBFile.delete()
        val newDBFOS = FileOutputStream(newDBFile.absolutePath)
        val gZipZIS = ZipInputStream(BufferedInputStream(gZipFIS))
        try {
            // read returns -1 at the end of each entry. nextEntry then moves on, and the loop ends
            // when it returns null.
            while (gZipZIS.nextEntry != null) {
                val newDBCache = ByteArray(1024)
                var bytesNew = gZipZIS.read(newDBCache)
                while (bytesNew != -1) {
                    newDBFOS.write(newDBCache, 0, bytesNew)
                    bytesNew = gZipZIS.read(newDBCache)
                }
            }
        } catch (e: IOException) {
            Log.e(TAG, "copyFromZipFile() error: " + e.message)
            newDBFile.delete()
            throw e
        } finally {
            gZipZIS.close()
            newDBFOS.flush()
            newDBFOS.close()
            gZipFIS.close()
        }
    }

    /**
     * Returns an open cursor, so the caller must close it. listChunksByLevel does this with use.
     */
    fun queryChunkCursor(chunkPosition: Int, isTreeMode: Boolean): Cursor {
        val selectionArgs = ArrayList<String>()
        // A position missing from pageMap falls back to level articleLevel, which uses the full
        // projection.
        val chunkNumber = LawApplication.pageMap.getOrDefault(chunkPosition, LawApplication.articleLevel.toLong()).toInt()
        val projection = when {
            // Only the article level gets the full projection. Other levels get the compressed or
            // plain projection, depending on isBodyCompressed.
            chunkNumber == LawApplication.articleLevel -> ChunkProjections.fullProjection()
            LawApplication.isBodyCompressed -> ChunkProjections.compressedProjection()
            else -> ChunkProjections.plainProjection()
        }
        var selection = "level=? "
        selectionArgs.add(chunkNumber.toString())
        // Position 1 is the favorites holder, so only rows with is_favorite set are kept.
        if (chunkPosition == 1) { // Favorites page holder
            selection += " AND is_favorite=? "
            selectionArgs.add("1")
        }
        when {
            // The book window applies only in tree mode. It is appended as literal text, while the
            // level and favorite values stay bound arguments.
            isTreeMode -> getIdRangeFilter()?.also {
                selection = "$selection AND $it"
            }
            else -> Unit
        }
        return readableDatabase.query(
            "chunk",
            projection,
            selection,
            selectionArgs.toTypedArray(),
            null,
            null,
            "_id ASC"
        )
    }

    /**
     * Searches the "chunk_fts" full-text index by title and body
     * and returns the matching chunks with highlighted snippets.
     */
    fun searchChunks(search: String): ArrayList<Chunk> {
        val listFromDB = ArrayList<Chunk>()

        // Quotes are doubled, the text is lowercased in the app locale, and "*" is added for
        // prefix matching. For example, "  Tax " becomes "tax*" and an empty search becomes "*".
        var searchText = search.trim()
           .replace("'", "''")
           .replace("\"", "\"\"")
           .lowercase(LawApplication.locale) + "*"
        // Skip names started with -
        while (searchText.startsWith("-")) searchText = searchText.drop(1)
        // The query text is bound as a MATCH argument and searches both columns, for example
        // "title:tax* OR body:tax*".
        val selectionArgs = arrayOf("title:$searchText OR body:$searchText") // search query
        // The body column returns a snippet with matches wrapped in [ and ] and gaps shown as
        // "...", not the full text.
        val selectionFields = arrayOf("docid AS _id, title", "snippet(chunk_fts, '[', ']', '...') AS body") // projection
        // Make selection query
        var selection = "chunk_fts MATCH ?"

        getIdRangeFilter()?.also {
            if (selection.isNotEmpty()) selection += " AND "
            selection += it
        }

        readableDatabase.query(
            "chunk_fts",
            selectionFields,
            selection,
            selectionArgs,
            null,
            null,
            "substr(OFFSETS(chunk_fts), 0 , 24), docid ASC LIMIT 100"
        ) ?.use {
            val idInd = it.getColumnIndex("_id")
            val titleInd = it.getColumnIndex("title")
            val bodyInd = it.getColumnIndex("body")
            while (it.moveToNext()) {
                val chunkId = it.getLong(idInd)
                // Full-text rows carry no level, so every result is given articleLevel.
                val chunkType = LawApplication.articleLevel
                val chunkTitle = it.getString(titleInd)
                val chunkData = it.getString(bodyInd)
                listFromDB.add(Chunk(chunkId, chunkType, chunkTitle, chunkData))
            }
        }
        return listFromDB
    }

    fun listChunksByLevel(chunkPosition: Int, isTreeMode: Boolean): ArrayList<Chunk> {
        val listFromDB = ArrayList<Chunk>()
        queryChunkCursor(chunkPosition, isTreeMode).use {
            val idInd = it.getColumnIndex("_id")
            val titleInd = it.getColumnIndex("title")
            val typeInd = it.getColumnIndex("level")
            val deltaInd = it.getColumnIndex("delta")
            while (it.moveToNext()) {
                val chunk = Chunk(it.getLong(idInd))
                // Each column is copied only when it has the expected type. A null or differently
                // typed value leaves the Chunk default in place.
                if (it.getType(titleInd) == Cursor.FIELD_TYPE_STRING) chunk.title =
                    it.getString(titleInd)
                if (it.getType(typeInd) == Cursor.FIELD_TYPE_INTEGER) chunk.number =
                    it.getInt(typeInd)
                if (it.getType(deltaInd) == Cursor.FIELD_TYPE_STRING) chunk.delta =
                    it.getString(deltaInd)
                chunk.body = readBody(it)
                listFromDB.add(chunk)
            }
        }
        return listFromDB
    }

    /**
     * Reads the current row of a cursor the caller has already positioned, such as one from
     * queryChunkCursor. The cursor is not moved or closed. The same type checks apply as in
     * listChunksByLevel.
     */
    fun chunkFromCursor(cursor: Cursor): Chunk {
        val idInd = cursor.getColumnIndex("_id")
        val titleInd = cursor.getColumnIndex("title")
        val typeInd = cursor.getColumnIndex("level")
        val deltaInd = cursor.getColumnIndex("delta")
        val chunk = Chunk(cursor.getLong(idInd))
        if (cursor.getType(titleInd) == Cursor.FIELD_TYPE_STRING) chunk.title =
            cursor.getString(titleInd)
        if (cursor.getType(typeInd) == Cursor.FIELD_TYPE_INTEGER) chunk.number =
            cursor.getInt(typeInd)
        if (cursor.getType(deltaInd) == Cursor.FIELD_TYPE_STRING) chunk.delta =
            cursor.getString(deltaInd)
        chunk.body = readBody(cursor)
        return chunk
    }

    companion object {
        private val TAG = ChunkDatabase::class.java.simpleName
    }
}
