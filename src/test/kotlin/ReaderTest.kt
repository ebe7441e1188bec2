/*
 * Drives MainActivity, PagerActivity and their page fragments under Robolectric to check the
 * reader screens. Each test sets the static LawApplication.currentId, the menu, and pagerChunkId
 * before starting a PagerActivity. It then reads the view of the current page through its fragment
 * tag. Clicks are checked by what they change in those statics, in the database through the
 * repository, and in the next started intent. A later start() can launch that intent, so a test
 * can follow navigation from one screen to the next.
 */
import activity.MainActivity
import activity.PagerActivity
import activity.SearchActivity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.text.Spanned
import android.view.View
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import androidx.core.view.GravityCompat
import annex.view.DiaryPageFragment
import app.R
import app.LawApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class ReaderTest : AppTestBase() {

    /**
     * PagerActivity reads the menu and chunk from these statics when it is created, so they must
     * be set before start.
     */
    private fun openReader(menu: Int, id: Long): PagerActivity {
        LawApplication.currentId = menu
        LawApplication.pagerChunkId = id
        return start(PagerActivity::class.java)
    }

    /**
     * FragmentStateAdapter tags each page fragment with "f" plus its item id; with the default
     * positional ids this equals the current position.
     */
    private fun page(pager: PagerActivity): View =
        pager.supportFragmentManager.findFragmentByTag("f" + pager.itemPager.currentItem)!!.requireView()

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /**
     * Header rows are skipped and every other row is built to read its title, so subheading rows
     * such as "Next section:" count as entries too.
     */
    private fun entries(view: View): List<String> {
        val list = view.findViewById<ListView>(R.id.listView)
        return (list.headerViewsCount until list.adapter.count).map {
            list.adapter.getView(it, null, list).findViewById<TextView>(R.id.chunkTitle).text.toString()
        }
    }

    @Test
    fun pagesThroughTheTappedChunksBlock() {
        // Menu 3 is the one whose pages show the status Section; the first row's click starts a
        // pager whose intent is then launched.
        LawApplication.currentId = 3
        val main = start(MainActivity::class.java)
        main.listView.adapter.getView(0, null, main.listView).performClick()
        val pager = start(PagerActivity::class.java, nextStarted(main))
        // The pager holds two sections. The first page hides its previous button and the last page
        // hides its next button.
        assertEquals(2, pager.itemPager.adapter!!.itemCount)
        assertEquals(0, pager.itemPager.currentItem)
        var view = page(pager)
        assertEquals("Section 1. Terms", text(view, R.id.titleText))
        assertEquals(View.GONE, view.findViewById<View>(R.id.prevButton).visibility)

        view.findViewById<ImageButton>(R.id.nextButton).performClick()
        // idle() lets the posted page change finish; the move also stores the new page's chunk id,
        // 1120.
        idle()
        assertEquals(1, pager.itemPager.currentItem)
        assertEquals(1120L, LawApplication.pagerChunkId)
        view = page(pager)
        assertEquals("Section 2. Principles", text(view, R.id.titleText))
        assertEquals(View.GONE, view.findViewById<View>(R.id.nextButton).visibility)
        view.findViewById<ImageButton>(R.id.prevButton).performClick()
        assertEquals(0, pager.itemPager.currentItem)
    }

    @Test
    fun favouritesMenuPagesOnlyFavourites() {
        // Menu 1 pages only favourite chunks, so one marked chunk gives a single page.
        app.database.markFavorites(arrayListOf(1111L))
        val pager = openReader(1, 1111L)
        assertEquals(1, pager.itemPager.adapter!!.itemCount)
        assertEquals("Favourites", text(page(pager), R.id.statusText))
    }

    @Test
    fun chapterPageShowsStatusNoteAndEntriesWithTheNextSection() {
        // A chapter page shows its parent's title as status and its own note as body. It lists its
        // articles, then a "Next section:" row and the following sections, and hides the star and
        // share controls.
        val pager = openReader(0, 1100L)
        val view = page(pager)
        assertEquals("Part I. General provisions", text(view, R.id.statusText))
        assertEquals("What this law governs and the words it uses.", text(view, R.id.bodyText))
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.nextHeader).visibility)
        assertEquals(listOf("Article 1. Subject of this law", "Next section:", "Section 1. Terms", "Section 2. Principles"), entries(view))
        assertEquals(View.GONE, view.findViewById<View>(R.id.favoriteButton).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.shareLayout).visibility)

        // Tapping a section row stores that section's id, 1110, and starts another PagerActivity.
        val list = view.findViewById<ListView>(R.id.listView)
        list.adapter.getView(3, null, list).performClick()
        assertEquals(1110L, LawApplication.pagerChunkId)
        assertEquals(PagerActivity::class.java.name, nextStarted(pager).component!!.className)
    }

    @Test
    fun statusFollowsTheMenuAndReachesTheListener() {
        // Menus 2, 3 and 4 label the status by kind, while menu 0 shows Contents for chunk 1000
        // and the parent's title for deeper chunks.
        assertEquals("Contents", text(page(openReader(0, 1000L)), R.id.statusText))
        assertEquals("Chapter", text(page(openReader(2, 1100L)), R.id.statusText))
        assertEquals("Section", text(page(openReader(3, 1110L)), R.id.statusText))
        assertEquals("All articles", text(page(openReader(4, 1111L)), R.id.statusText))

        // The status reaches the fragment's listener: the pager goes up to the article's section.
        val pager = openReader(0, 1111L)
        page(pager).findViewById<View>(R.id.statusButton).performClick()
        val intent = nextStarted(pager)
        assertEquals(PagerActivity::class.java.name, intent.component!!.className)
        // The intent carries the article as arg_child_id, while the stored chunk becomes its
        // section, 1110.
        assertEquals(1111L, intent.getLongExtra("arg_child_id", 0))
        assertEquals(1110L, LawApplication.pagerChunkId)
    }

    @Test
    fun withPartTitlesArticlesShowTheirPartAbove() {
        // With showPartTitle on, article pages and menu 4's article rows add the part title.
        // Section pages in menu 3 hide the label.
        LawApplication.showPartTitle = true
        val view = page(openReader(4, 1211L))
        assertEquals("Part I. General provisions", text(view, R.id.dayLabel))
        LawApplication.currentId = 4
        val main = start(MainActivity::class.java)
        val row = main.listView.adapter.getView(4, null, main.listView)
        assertEquals("Part I. General provisions\nSection 3. Loans", text(row, R.id.chunkNumber))
        assertEquals(View.GONE, page(openReader(3, 1110L)).findViewById<View>(R.id.dayLabel).visibility)
    }

    @Test
    fun starTogglesTheFavouriteInTheDatabase() {
        // Article pages show the star. Each click flips both the drawable and the favourite flag,
        // which is read back through getChunksByNumber(1, true).
        val view = page(openReader(4, 1112L))
        val star = view.findViewById<ImageButton>(R.id.favoriteButton)
        assertEquals(View.VISIBLE, star.visibility)
        star.performClick()
        assertEquals(R.drawable.favorite_on, shadowOf(star.drawable).createdFromResId)
        assertEquals(listOf(1112L), app.getChunkRepository().getChunksByNumber(1, true).map { it.id })
        star.performClick()
        assertEquals(R.drawable.favorite_off, shadowOf(star.drawable).createdFromResId)
        assertTrue(app.getChunkRepository().getChunksByNumber(1, true).isEmpty())
    }

    @Test
    fun shareAndCopySendTheArticle() {
        val pager = openReader(4, 1112L)
        val view = page(pager)
        // Share wraps an ACTION_SEND intent in a chooser. The subject is the app name plus the
        // article title, and the text opens with that line and a rule of dashes.
        view.findViewById<View>(R.id.shareButton).performClick()
        val chooser = nextStarted(pager)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Law reader: Article 3. Reader", send.getStringExtra(Intent.EXTRA_SUBJECT))
        val shared = send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString()
        assertTrue(shared.startsWith("Law reader: Article 3. Reader\n------------"))
        assertTrue(shared.contains("A reader is any person who uses a reading room."))

        // Copy puts the same shared text on the clipboard and confirms with a toast.
        view.findViewById<View>(R.id.copyButton).performClick()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(shared, clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("Copied", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun annexLinkOpensTheDetailPopup() {
        val pager = openReader(0, 1111L)
        val body = page(pager).findViewById<TextView>(R.id.bodyText)
        // The body holds one ReplacedUrlSpan for the annex link; clicking it shows a popup with
        // the annex title, date and text, and the close button dismisses it.
        val link = (body.text as Spanned).getSpans(0, body.text.length, DiaryPageFragment.ReplacedUrlSpan::class.java).single()
        link.onClick(body)
        val popup = shadowOf(app).latestPopupWindow
        assertTrue(popup.isShowing)
        assertEquals("Annex 1. Reading room rules", text(popup.contentView, R.id.popupTitle))
        assertEquals("15.01.2024", text(popup.contentView, R.id.popupDate))
        assertTrue(text(popup.contentView, R.id.popupText).startsWith("Readers keep quiet"))
        popup.contentView.findViewById<View>(R.id.popupClose).performClick()
        assertFalse(popup.isShowing)

        link.onClick(body)
        val again = shadowOf(app).latestPopupWindow
        // Pausing the fragments dismisses an open popup, so it does not stay on screen after the
        // page is paused.
        pager.supportFragmentManager.fragments.forEach { it.onPause() }
        assertFalse(again.isShowing)
    }

    @Test
    fun linkButtonOpensTheArticleInItsSection() {
        // The link button is hidden for an article in menu 0 but shown in menu 4. Clicking it
        // switches to menu 0 at the same chunk, so the next pager pages only that article's
        // section.
        assertEquals(View.GONE, page(openReader(0, 1111L)).findViewById<View>(R.id.linkButton).visibility)
        val pager = openReader(4, 1121L)
        page(pager).findViewById<View>(R.id.linkButton).performClick()
        assertEquals(0, LawApplication.currentId)
        assertEquals(1121L, LawApplication.pagerChunkId)
        val section = start(PagerActivity::class.java, nextStarted(pager))
        assertEquals(1, section.itemPager.adapter!!.itemCount)
        assertEquals("Article 4. Free access", text(page(section), R.id.titleText))
    }

    @Test
    fun backGoesUpToTheParentThenTheList() {
        val pager = openReader(0, 1112L)
        // With the drawer open, the first back only closes it and starts nothing.
        pager.getDrawer().openDrawer(GravityCompat.START, false)
        pager.onBackPressed()
        settle(pager.getDrawer())
        assertFalse(pager.getDrawer().isDrawerOpen(GravityCompat.START))
        assertEquals(null, shadowOf(pager).nextStartedActivity)

        // The second back starts a pager at the article's parent, passing the article as
        // arg_child_id.
        pager.onBackPressed()
        val up = nextStarted(pager)
        assertEquals(1112L, up.getLongExtra("arg_child_id", 0))
        val section = start(PagerActivity::class.java, up)
        assertEquals("Section 1. Terms", text(page(section), R.id.titleText))

        // Level 1 is the general menu's list: back opens it at the part's row.
        val part = openReader(0, 2000L)
        part.onBackPressed()
        val main = nextStarted(part)
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals(1, main.getIntExtra("arg_position", -1))
        // The stored chunk is cleared to 0 on the way back to the list.
        assertEquals(0L, LawApplication.pagerChunkId)
    }

    @Test
    fun backFromArticlesAndSearchReturnsToTheirLists() {
        // From menu 4, back opens MainActivity at list position 4. From a search result, menu 200,
        // it opens SearchActivity at position 2 for the saved query.
        val articles = openReader(4, 1211L)
        articles.onBackPressed()
        val main = nextStarted(articles)
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals(4, main.getIntExtra("arg_position", -1))

        LawApplication.searchQuery = "reader"
        val found = openReader(200, 1121L)
        found.onBackPressed()
        val search = nextStarted(found)
        assertEquals(SearchActivity::class.java.name, search.component!!.className)
        assertEquals(2, search.getIntExtra("arg_position", -1))
    }
}
