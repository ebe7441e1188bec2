/*
 * Drives SearchActivity under Robolectric by setting queries on its SearchView and reading back
 * the result rows the list adapter builds. Results are checked through PagerActivity, which opens
 * from a clicked row and returns the query to SearchActivity on back. The tests share state
 * through LawApplication's static fields (currentId, searchQuery, pagerChunkId), which the
 * highlight test sets directly instead of going through a search.
 */
import activity.PagerActivity
import activity.SearchActivity
import android.app.SearchManager
import android.content.Intent
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import app.R
import app.LawApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class SearchTest : AppTestBase() {

    /**
     * Builds every row with a fresh adapter view (null convertView), so no layout pass is needed;
     * in the assertions below a row reads as [section title, article title].
     */
    private fun rows(search: SearchActivity): List<List<String>> {
        val list = search.findViewById<ListView>(R.id.list_search)
        return (0 until list.count).map { texts(list.adapter.getView(it, null, list)) }
    }

    private fun searchView(search: SearchActivity) = search.findViewById<SearchView>(R.id.search_view_main)

    @Test
    fun typedWordsListMatchingArticlesWithTheirSection() {
        val search = start(SearchActivity::class.java)
        // Other tests set currentId to 200 themselves; here starting the activity must already
        // leave it there.
        assertEquals(200, LawApplication.currentId)
        searchView(search).setQuery("loan", false)
        assertEquals(listOf(listOf("Section 3. Loans", "Article 5. Loan period")), rows(search))
        // Upper-case "READ" still matches "Reading" and "Reader", so matching ignores case and
        // accepts partial words; rows are compared as a set, so their order is not asserted.
        searchView(search).setQuery("READ", false)
        assertEquals(setOf("Article 1. Subject of this law", "Article 2. Reading room", "Article 3. Reader",
            "Article 4. Free access", "Article 6. Late return"), rows(search).map { it[1] }.toSet())
        // An empty query clears the list rather than listing every article.
        searchView(search).setQuery("", false)
        assertEquals(0, rows(search).size)
        searchView(search).setQuery("zebra", false)
        assertEquals(0, rows(search).size)
    }

    @Test
    fun searchIntentPutsItsQueryInTheView() {
        val controller = Robolectric.buildActivity(SearchActivity::class.java).setup()
        val intent = Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "fee")
        // Delivers ACTION_SEARCH to the already resumed activity, whose query must end up in the
        // SearchView.
        controller.newIntent(intent)
        val search = controller.get()
        assertEquals("fee", searchView(search).query.toString())
        assertEquals(listOf("Article 6. Late return"), rows(search).map { it[1] })

        // Delivering the same intent again must neither duplicate the row nor change the query.
        controller.newIntent(intent)
        assertEquals("fee", searchView(search).query.toString())
        assertEquals(listOf("Article 6. Late return"), rows(search).map { it[1] })
    }

    @Test
    fun resultOpensTheReaderHighlightedAndBackKeepsTheQuery() {
        val controller = Robolectric.buildActivity(SearchActivity::class.java).setup()
        val search = controller.get()
        searchView(search).setQuery("reader", false)
        val list = search.findViewById<ListView>(R.id.list_search)
        // Row 1 of the "reader" results opens "Article 6. Late return", as the title check below
        // shows.
        list.adapter.getView(1, null, list).performClick()
        val pager = start(PagerActivity::class.java, nextStarted(search))
        // Finds the visible page fragment by the "f" + position tag that a fragment state adapter
        // gives its pages.
        val page = pager.supportFragmentManager.findFragmentByTag("f" + pager.itemPager.currentItem)!!.requireView()
        assertEquals("Article 6. Late return", page.findViewById<TextView>(R.id.titleText).text.toString())

        // Back must start SearchActivity again with an intent, which is replayed below on the same
        // controller so the original instance receives it.
        pager.onBackPressed()
        val back = nextStarted(pager)
        assertEquals(SearchActivity::class.java.name, back.component!!.className)
        controller.pause().stop()
        controller.newIntent(back).restart().start().resume()
        idle()
        assertEquals("reader", searchView(search).query.toString())
        assertEquals(3, rows(search).size)
        // arg_position carries the clicked row's index back, 1 here.
        assertEquals(1, back.getIntExtra("arg_position", -1))
    }

    @Test
    fun matchingWordsOfTheTitleAreHighlighted() {
        LawApplication.searchQuery = "reader"
        LawApplication.currentId = 200
        // Chunk 1112 is the page whose title contains "Reader".
        LawApplication.pagerChunkId = 1112L
        val pager = start(PagerActivity::class.java)
        val page = pager.supportFragmentManager.findFragmentByTag("f" + pager.itemPager.currentItem)!!.requireView()
        val title = page.findViewById<TextView>(R.id.titleText).text as Spanned
        // single() requires exactly one highlight span, the lower-case query matching the
        // capitalised word.
        val span = title.getSpans(0, title.length, BackgroundColorSpan::class.java).single()
        assertEquals("Reader", title.subSequence(title.getSpanStart(span), title.getSpanEnd(span)).toString())
        assertEquals(app.getColor(R.color.highlightColor), span.backgroundColor)
    }

    @Test
    fun newTextSizeRerunsTheSearch() {
        val search = start(SearchActivity::class.java)
        searchView(search).setQuery("loan", false)
        // Font size index 3 should give 26 sp; dividing pixels by scaledDensity converts back to
        // sp.
        app.saveFontSizeIndex(3)
        search.updateTextSize()
        val list = search.findViewById<ListView>(R.id.list_search)
        val title = list.adapter.getView(0, null, list).findViewById<TextView>(R.id.chunkTitle)
        assertEquals(26f, title.textSize / search.resources.displayMetrics.scaledDensity, 0.01f)
        assertTrue(rows(search).isNotEmpty())
    }
}
