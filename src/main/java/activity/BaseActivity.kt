package activity

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import app.BaseApp
import app.R
import app.LawApplication
import com.google.android.material.navigation.NavigationView

/**
 * Every screen but the splash: its content sits in the navigation drawer, whose entries are the
 * menus of LawApplication.menuTitles, and its options menu sets the text size and night mode.
 */
open class BaseActivity : AppCompatActivity() {

    private lateinit var drawerToggle: ActionBarDrawerToggle

    val extras: Bundle? get() = intent.extras

    /** Builds the screen's views; a new text size builds them again. */
    open fun setupViews() {}

    open fun updateTextSize() {
        setupViews()
    }

    fun getLawApp(): LawApplication = getBaseApp()

    fun getBaseApp() = application as BaseApp

    fun getDrawer(): DrawerLayout = findViewById(R.id.drawer_layout)

    fun getNavView(): NavigationView = findViewById(R.id.nav_view)

    /** The list position that the screen was opened at ("arg_position"). */
    fun getSelection() = extras?.getInt("arg_position", 0) ?: 0

    /** The drawer entry's view id: navKeys names the menus below 100. */
    private fun navItemId(menuId: Int): Int {
        val name = LawApplication.navKeys[menuId] ?: when (menuId) {
            100 -> "itemAbout"
            101 -> "nav_summary"
            102 -> "nav_subscribe"
            else -> "nav_search"
        }
        return resources.getIdentifier(name, "id", packageName)
    }

    fun setupNavigation() {
        val menu = getNavView().menu
        menu.clear()
        for (menuId in LawApplication.menuTitles.keys.sorted()) {
            val title = resources.getIdentifier(LawApplication.menuTitles[menuId], "string", packageName)
            menu.add(0, navItemId(menuId), menuId, title).isCheckable = true
        }
        getNavView().setNavigationItemSelectedListener { item -> openMenu(item) }
    }

    private fun openMenu(item: MenuItem): Boolean {
        // Each entry's order is its menu id.
        val menuId = item.order
        LawApplication.currentId = menuId
        val screen = when (menuId) {
            in 0..4 -> MainActivity::class.java
            8, 9 -> AnnexActivity::class.java
            100 -> AboutActivity::class.java
            101 -> SummaryActivity::class.java
            102 -> SubscribeActivity::class.java
            else -> SearchActivity::class.java
        }
        getDrawer().closeDrawer(GravityCompat.START, false)
        startActivity(Intent(this, screen).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
        return true
    }

    /** Puts the screen's view into the drawer layout. */
    override fun setContentView(view: View) {
        super.setContentView(R.layout.drawer)
        findViewById<FrameLayout>(R.id.drawer_content).addView(view)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        drawerToggle = ActionBarDrawerToggle(this, getDrawer(), R.string.drawer_open, R.string.drawer_close)
        getDrawer().addDrawerListener(drawerToggle)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        drawerToggle.syncState()
        setupNavigation()
    }

    override fun onStart() {
        super.onStart()
        getNavView().setCheckedItem(navItemId(LawApplication.currentId))
    }

    override fun onBackPressed() {
        if (getDrawer().isDrawerOpen(GravityCompat.START)) {
            getDrawer().closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(0, R.id.menu_text_size, 0, R.string.text_size)
        menu.add(0, R.id.menu_night_mode, 1, R.string.night_mode)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_text_size -> chooseTextSize()
            R.id.menu_night_mode -> getLawApp().toggleThemeMode()
            else -> return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item)
        }
        return true
    }

    /** Lists the sizes of the size arrays; the one picked is saved and the screen takes it. */
    private fun chooseTextSize() {
        val sizes = getLawApp().textSizeValues.map { it.toString() }.toTypedArray()
        AlertDialog.Builder(this)
            .setTitle(R.string.text_size)
            .setSingleChoiceItems(sizes, getLawApp().fontSizeIndex) { dialog, index ->
                getLawApp().saveFontSizeIndex(index)
                updateTextSize()
                dialog.dismiss()
            }
            .show()
    }
}
