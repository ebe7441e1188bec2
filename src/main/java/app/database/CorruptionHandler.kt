package app.database

import android.database.DatabaseErrorHandler
import android.database.DefaultDatabaseErrorHandler
import android.database.sqlite.SQLiteDatabase
import android.util.Log

/**
 * Error handler of ChunkDatabase: logs the corruption and, when [deleteFile] is set, lets the
 * default handler delete the file, so that the data file is copied again.
 */
class CorruptionHandler(private val deleteFile: Boolean) : DatabaseErrorHandler {
    override fun onCorruption(dbObj: SQLiteDatabase) {
        Log.e(TAG, "onCorruption: " + dbObj.path)
        if (deleteFile) DefaultDatabaseErrorHandler().onCorruption(dbObj)
    }

    companion object {
        private val TAG = CorruptionHandler::class.java.simpleName
    }
}
