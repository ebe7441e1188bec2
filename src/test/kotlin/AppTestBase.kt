import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.BaseApp
import app.support.PrefsStore
import app.LawApplication
import com.android.billingclient.api.BillingClient
import org.junit.Before
import androidx.drawerlayout.widget.DrawerLayout
import java.time.Duration
import preferences.PrefsFactory
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Resets the state that outlives one test (LawApplication's companion, the stores) and helps to drive screens. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    val app: BaseApp get() = RuntimeEnvironment.getApplication() as BaseApp

    @Before
    fun resetState() {
        // PrefsStore keeps the first SharedPreferences it was given: point it at this test's.
        PrefsStore::class.java.getDeclaredField("prefs").apply { isAccessible = true }.set(null, PrefsFactory.create(app))
        LawApplication.currentId = 0
        LawApplication.pagerChunkId = 0
        LawApplication.pagerAnnexId = 0
        LawApplication.searchQuery = ""
        LawApplication.recentSearches.clear()
        LawApplication.nightMode = false
        LawApplication.isBodyCompressed = false
        LawApplication.showPartTitle = false
        LawApplication.databaseVersion = 1
        BillingClient.owned.clear()
        BillingClient.approveNextPurchase = false
    }

    fun <T : Activity> start(type: Class<T>, intent: Intent = Intent(app, type)): T =
        Robolectric.buildActivity(type, intent).setup().get().also { idle() }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the drawer's slide to its end: Robolectric draws nothing, so nothing else steps it. */
    fun settle(drawer: DrawerLayout) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        repeat(3) { drawer.computeScroll() }
        idle()
    }

    fun nextStarted(activity: Activity): Intent = shadowOf(activity).nextStartedActivity

    /** The texts of the visible text views under [view], in layout order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> listOf()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> listOf()
    }
}
