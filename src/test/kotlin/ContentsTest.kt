/*
 * Robolectric tests of the start and the contents screens: the splash hand-off and its purchase
 * check, the list each menu shows, scrolling to a position extra, tapping a row, the drawer
 * entries, back with an open drawer, and the options for text size and night mode. Each test
 * begins from the state AppTestBase resets.
 */
import activity.AboutActivity
import activity.AnnexActivity
import activity.MainActivity
import activity.PagerActivity
import activity.SearchActivity
import activity.SplashActivity
import android.content.Intent
import android.os.Looper
import androidx.appcompat.view.menu.MenuBuilder
import java.time.Duration
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.view.GravityCompat
import app.R
import app.LawApplication
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class ContentsTest : AppTestBase() {

    /**
     * Each row is built without a recycled view and reduced to its visible texts, so a row with a
     * section header yields the header and then the title.
     */
    private fun rows(main: MainActivity) =
        (0 until main.listView.adapter.count).map { texts(main.listView.adapter.getView(it, null, main.listView)) }

    @Test
    fun startOpensContentsAndChecksSubscriptionBehindTheGate() {
        // An owned subscription is put in the fake billing client before the splash starts.
        BillingClient.owned.add(Purchase(listOf("law_subscription"), "subs", "t1"))
        val splash = start(SplashActivity::class.java)
        assertEquals(MainActivity::class.java.name, nextStarted(splash).component!!.className)
        assertTrue(splash.isFinishing)
        // The gate is off: the purchase is not looked at.
        assertTrue(app.isAdsShown())
        assertTrue(LawApplication.recentSearches.isEmpty())

        // With LawApplication.nightMode set, the splash looks at purchases: the owned product's id
        // lands in LawApplication.recentSearches and ads are turned off.
        LawApplication.nightMode = true
        start(SplashActivity::class.java)
        assertEquals(listOf("law_subscription"), LawApplication.recentSearches)
        assertFalse(app.isAdsShown())
    }

    @Test
    fun startWithTheGateAndNoPurchaseShowsAds() {
        // Ads are switched off first, so the assertion shows the start turning them back on when
        // nothing is owned.
        app.saveShowAds(false)
        LawApplication.nightMode = true
        start(SplashActivity::class.java)
        assertTrue(app.isAdsShown())
        assertTrue(LawApplication.recentSearches.isEmpty())
    }

    @Test
    fun eachMenuListsItsLevel() {
        val expected = mapOf(
            0 to listOf("Part I. General provisions", "Part II. Final provisions"),
            2 to listOf("Chapter 1. Scope and terms", "Chapter 2. Lending", "Chapter 3. Entry into force"),
            3 to listOf("Section 1. Terms", "Section 2. Principles", "Section 3. Loans", "Section 4. Dates"),
        )
        // Menus 0, 2 and 3 list levels 1, 2 and 3, as BaseApp's pageMap sets them.
        for ((menu, titles) in expected) {
            LawApplication.currentId = menu
            val rows = rows(start(MainActivity::class.java))
            assertEquals(titles, rows.map { it[0] })
        }
        LawApplication.currentId = 0
        val main = start(MainActivity::class.java)
        assertEquals("Contents", main.title)
        // A part row shows its title, its description and the range of its articles.
        assertEquals(listOf("Part I. General provisions", "Scope, terms and principles of this law.", "Articles 1–6"), rows(main)[0])
    }

    @Test
    fun articlesShowTheirSectionAndFavouritesOnlyMarkedOnes() {
        LawApplication.currentId = 4
        // Level 4 is in headerLevels, so each article row carries its section title before its
        // own.
        val articles = rows(start(MainActivity::class.java))
        assertEquals(7, articles.size)
        assertEquals(listOf("Section 1. Terms", "Article 2. Reading room"), articles[1])

        LawApplication.currentId = 1
        assertEquals(0, start(MainActivity::class.java).listView.count)
        // Favourites is empty until two chunks are marked; each title sits at index 1, after its
        // section header.
        app.database.markFavorites(arrayListOf(1111L, 2111L))
        val favourites = start(MainActivity::class.java)
        assertEquals("Favourites", favourites.title)
        assertEquals(listOf("Article 2. Reading room", "Article 7. Entry into force"), rows(favourites).map { it[1] })
    }

    @Test
    fun positionExtraScrollsTheList() {
        LawApplication.currentId = 4
        // Seven rows exceed position 5, so setupViews calls setSelection(5) and the list scrolls
        // past its top.
        val main = start(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("arg_position", 5))
        assertTrue(main.listView.firstVisiblePosition > 0)
        assertTrue(5 <= main.listView.lastVisiblePosition)
    }

    @Test
    fun tappingARowOpensTheReaderAtIt() {
        LawApplication.currentId = 2
        val main = start(MainActivity::class.java)
        // The row is built and clicked like a user tap, which sets pagerChunkId and starts the
        // reader.
        val row = main.listView.adapter.getView(1, null, main.listView)
        row.performClick()
        assertEquals(1200L, LawApplication.pagerChunkId)
        assertEquals(PagerActivity::class.java.name, nextStarted(main).component!!.className)
    }

    @Test
    fun drawerEntriesOpenTheirScreens() {
        val main = start(MainActivity::class.java)
        val menu = main.getNavView().menu
        val titles = (0 until menu.size()).map { menu.getItem(it).title.toString() }
        assertEquals(listOf("Contents", "Favourites", "Chapters", "Sections", "Articles", "Useful annexes",
            "Essential annexes", "About", "Summary", "Subscription", "Search"), titles)
        // onStart checks the entry of currentId, which is 0 here.
        assertTrue(menu.getItem(0).isChecked)

        // Menu 200 falls to the else branch of openMenu and opens SearchActivity.
        val screens = mapOf(3 to MainActivity::class.java, 9 to AnnexActivity::class.java,
            100 to AboutActivity::class.java, 200 to SearchActivity::class.java)
        for ((menuId, screen) in screens) {
            // Entries are found by order, since setupNavigation puts the menu id there.
            val item = (0 until menu.size()).map { menu.getItem(it) }.first { it.order == menuId }
            main.getNavView().menu.performIdentifierAction(item.itemId, 0)
            assertEquals(menuId, LawApplication.currentId)
            assertEquals(screen.name, nextStarted(main).component!!.className)
        }
    }

    @Test
    fun backClosesAnOpenDrawer() {
        val main = start(MainActivity::class.java)
        // The drawer opens without animation, but the close on back animates, so settle steps it
        // before the check.
        main.getDrawer().openDrawer(GravityCompat.START, false)
        main.onBackPressed()
        settle(main.getDrawer())
        assertFalse(main.getDrawer().isDrawerOpen(GravityCompat.START))
        assertFalse(main.isFinishing)
    }

    @Test
    fun optionsSetTextSizeAndNightMode() {
        val main = start(MainActivity::class.java)
        // A MenuBuilder receives onCreateOptionsMenu directly so the entry titles can be read in
        // order.
        val menu = MenuBuilder(main)
        main.onCreateOptionsMenu(menu)
        assertEquals(listOf("Text size", "Night mode"), (0 until menu.size()).map { menu.getItem(it).title.toString() })

        shadowOf(main).clickMenuItem(R.id.menu_text_size)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Picking index 3 saves it and calls updateTextSize, which rebuilds the list through
        // setupViews.
        dialog.listView.performItemClick(null, 3, 3)
        assertEquals(3, app.fontSizeIndex)
        val title = main.listView.adapter.getView(0, null, main.listView).findViewById<android.widget.TextView>(R.id.chunkTitle)
        // textSize is in pixels; dividing by scaledDensity gives 26 sp.
        assertEquals(26f, title.textSize / main.resources.displayMetrics.scaledDensity, 0.01f)

        shadowOf(main).clickMenuItem(R.id.menu_night_mode)
        // toggleThemeMode switches the default night mode and stores the choice.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertTrue(app.isDarkModeEnabled())
    }
}
