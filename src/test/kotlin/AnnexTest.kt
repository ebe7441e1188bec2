/*
 * Robolectric tests of the annex screens: the lists of menus 8 and 9, opening a tapped annex in
 * the pager, paging between annexes and the ways back to the list. openPager goes through the real
 * tap path.
 */
import activity.AnnexActivity
import activity.AnnexPagerActivity
import android.content.ContentValues
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.core.view.GravityCompat
import app.R
import app.LawApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class AnnexTest : AppTestBase() {

    private fun list(activity: AnnexActivity) = activity.findViewById<ListView>(R.id.list)

    /**
     * Each row is built by the adapter with no recycled view and reduced to its visible texts.
     */
    private fun rows(activity: AnnexActivity) = list(activity).let { list ->
        (0 until list.count).map { texts(list.adapter.getView(it, null, list)) }
    }

    private fun openPager(menu: Int, row: Int): AnnexPagerActivity {
        LawApplication.currentId = menu
        val annexes = start(AnnexActivity::class.java)
        // The click stores the annex id in LawApplication.pagerAnnexId and starts
        // AnnexPagerActivity; the captured intent then starts it for real.
        list(annexes).adapter.getView(row, null, list(annexes)).performClick()
        return start(AnnexPagerActivity::class.java, nextStarted(annexes))
    }

    /**
     * FragmentStateAdapter tags fragments "f" plus the item id, which by default is the position,
     * so this finds the page on screen.
     */
    private fun page(pager: AnnexPagerActivity): View =
        pager.supportFragmentManager.findFragmentByTag("f" + pager.itemPager.currentItem)!!.requireView()

    @Test
    fun listsTheAnnexesOfTheTypeNewestFirst() {
        LawApplication.currentId = 8
        val useful = start(AnnexActivity::class.java)
        assertEquals(listOf(listOf("Annex 1. Reading room rules", "15.01.2024"), listOf("Annex 2. Opening hours", "01.06.2023")), rows(useful))

        LawApplication.currentId = 9
        val essential = start(AnnexActivity::class.java)
        assertEquals(listOf("Annex 3. Loan form", "Annex 4. Fees"), rows(essential).map { it[0] })

        val values = ContentValues().apply {
            put("title", "Annex 5. Forms"); put("create_date", 20250101); put("is_essential", 1)
        }
        // refreshAdapter reads the list again, and the newest create_date puts the new annex at
        // row 0.
        app.database.writableDatabase.insert("annex", null, values)
        essential.refreshAdapter()
        assertEquals("Annex 5. Forms", rows(essential)[0][0])
    }

    @Test
    fun tappedAnnexOpensItsPageInThePager() {
        val pager = openPager(8, 1)
        // Row 1 of the useful list is annex 2, so the pager opens at index 1 of 2.
        assertEquals(2L, LawApplication.pagerAnnexId)
        assertEquals(2, pager.itemPager.adapter!!.itemCount)
        assertEquals(1, pager.itemPager.currentItem)
        val view = page(pager)
        assertEquals(listOf("To the useful annexes", "Annex 2. Opening hours", "01.06.2023"), texts(view))
        // On the last page the next button is hidden, and this annex shows no body.
        assertEquals(View.GONE, view.findViewById<View>(R.id.page_body).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.next_recorded).visibility)

        view.findViewById<View>(R.id.previous_recorded).performClick()
        // idle runs the queued work of the page change before the new page is read.
        idle()
        assertEquals(1L, LawApplication.pagerAnnexId)
        val first = page(pager)
        assertEquals("Readers keep quiet, handle books with care and return them to the desk.",
            first.findViewById<TextView>(R.id.page_body).text.toString())
        assertEquals(View.GONE, first.findViewById<View>(R.id.previous_recorded).visibility)
        assertEquals(View.GONE, first.findViewById<View>(R.id.page_comment).visibility)
    }

    @Test
    fun headerButtonAndBackReturnToTheListAtTheAnnex() {
        val pager = openPager(9, 1)
        assertEquals("To the essential annexes", page(pager).findViewById<TextView>(R.id.page_header).text.toString())
        page(pager).findViewById<View>(R.id.tr_to_text).performClick()
        var back = nextStarted(pager)
        assertEquals(AnnexActivity::class.java.name, back.component!!.className)
        // The header button returns to the annex list at the row the annex came from.
        assertEquals(1, back.getIntExtra("arg_position", -1))

        pager.getDrawer().openDrawer(GravityCompat.START, false)
        // With the drawer open, back only closes it; settle steps its slide to the end.
        pager.onBackPressed()
        settle(pager.getDrawer())
        assertFalse(pager.getDrawer().isDrawerOpen(GravityCompat.START))

        // Back with the drawer closed also returns to the list at row 1.
        pager.onBackPressed()
        back = nextStarted(pager)
        assertEquals(AnnexActivity::class.java.name, back.component!!.className)
        assertEquals(1, back.getIntExtra("arg_position", -1))
    }
}
