/*
 * Fetches pages through the application database's annex lookups: one by id, which may be null, or
 * a list by type.
 */
package app.chunk

import app.LawApplication

/**
 * Page lookups backed by the application database.
 */
class PageRepository(private val app: LawApplication) {
    companion object {
        private val TAG = PageRepository::class.java.simpleName
    }

    fun getPage(id: Long): Page? {
        return app.database.findAnnex(id)
    }

    fun getPagesByType(type: String): ArrayList<Page> {
        return app.database.listAnnexes(type)
    }
}
