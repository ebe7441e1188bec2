/*
 * Checks the about, summary and subscription screens under Robolectric. It covers the texts and
 * sizes they show, the intents their clicks start, and the dialog behind a summary link. It also
 * covers how a purchase result changes the ads setting and stored state. BillingClient's static
 * approveNextPurchase decides whether the next purchase goes through, and its owned list holds
 * what was bought, which a later SubscribeActivity reads.
 */
import activity.AboutActivity
import activity.SubscribeActivity
import activity.SummaryActivity
import android.content.DialogInterface
import android.content.Intent
import android.text.Spanned
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.R
import app.LawApplication
import com.android.billingclient.api.BillingClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class ScreensTest : AppTestBase() {

    /**
     * Divides the pixel text size by scaledDensity, so the result compares with the sp sizes set
     * in the layout.
     */
    private fun sp(view: TextView) = view.textSize / view.resources.displayMetrics.scaledDensity

    @Test
    fun aboutShowsTheAppAndSendsMailOrOpensTheStore() {
        val about = start(AboutActivity::class.java)
        val lines = listOf(R.id.text_app_name, R.id.text_version, R.id.text_build, R.id.text_year,
            R.id.text_gratitude, R.id.text_developer, R.id.text_play_store).map { about.findViewById<TextView>(it) }
        assertEquals(listOf("Law reader: the law on public reading rooms", "Version: 1.0", "Build (1)", "2026",
            "Thanks to every reader who sent a correction.", "Mail: developer@example.org", "Rate the app in the store"),
            lines.map { it.text.toString() })
        assertEquals(View.VISIBLE, lines[4].visibility)
        assertEquals(18f, sp(lines[0]), 0.01f)
        assertEquals(14f, sp(lines[6]), 0.01f)

        lines[5].performClick()
        val mail = nextStarted(about)
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:developer@example.org?subject=Law reader feedback", mail.data.toString())

        lines[6].performClick()
        assertEquals("https://play.google.com/store/apps/details?id=app.lawreader", nextStarted(about).data.toString())

        // With checkActivities(true), starting an activity that nothing resolves throws; the
        // screen handles it, since it is not finishing after both clicks.
        shadowOf(app).checkActivities(true)
        lines[5].performClick()
        lines[6].performClick()
        assertFalse(about.isFinishing)
    }

    @Test
    fun summaryLinksOpenTheAddressDialog() {
        val summary = start(SummaryActivity::class.java)
        val content = summary.findViewById<TextView>(R.id.summary_content)
        assertTrue(content.text.startsWith("The law on public reading rooms governs"))
        val link = (content.text as Spanned).getSpans(0, content.text.length, SummaryActivity.LinkSpan::class.java).single()
        // The link first shows a confirmation dialog with the address without its scheme. The
        // positive button starts a view intent with https added, and the negative button only
        // closes the dialog.
        link.onClick(content)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("example.org/law", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("https://example.org/law", nextStarted(summary).data.toString())

        link.onClick(content)
        val second = ShadowDialog.getLatestDialog() as AlertDialog
        second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(second.isShowing)
    }

    @Test
    fun subscribeShowsTheProductAndTheStandInAnswersUnpaid() {
        val subscribe = start(SubscribeActivity::class.java)
        val button = subscribe.findViewById<Button>(R.id.law_subscription)
        assertEquals("Subscription for a year \n 1.99 USD", button.text.toString())
        assertEquals(View.INVISIBLE, subscribe.findViewById<View>(R.id.subscribe_announce_id).visibility)

        // With no approved purchase, the click leaves ads on, stores nothing in recentSearches and
        // keeps the thanks text hidden.
        button.performClick()
        assertTrue(app.isAdsShown())
        assertTrue(LawApplication.recentSearches.isEmpty())
        assertEquals(View.INVISIBLE, subscribe.findViewById<View>(R.id.subscribe_thanks).visibility)

        // The manage button opens the store's subscription page for this package.
        subscribe.findViewById<View>(R.id.manage_subscription).performClick()
        assertEquals("https://play.google.com/store/account/subscriptions?package=app.lawreader", nextStarted(subscribe).data.toString())
    }

    @Test
    fun paidPurchaseThanksAndTurnsAdsOff() {
        val subscribe = start(SubscribeActivity::class.java)
        // The flag lets the next purchase succeed. The thanks text appears, the product id is
        // stored in recentSearches, ads turn off and the purchase is acknowledged.
        BillingClient.approveNextPurchase = true
        subscribe.findViewById<Button>(R.id.law_subscription).performClick()
        assertEquals(View.VISIBLE, subscribe.findViewById<View>(R.id.subscribe_thanks).visibility)
        assertEquals(listOf("law_subscription"), LawApplication.recentSearches)
        assertFalse(app.isAdsShown())
        assertTrue(BillingClient.owned.single().isAcknowledged)

        // A new screen finds the owned purchase, so its button ends with Active and the
        // announcement is shown.
        val again = start(SubscribeActivity::class.java)
        assertTrue(again.findViewById<Button>(R.id.law_subscription).text.endsWith("\n\nActive"))
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.subscribe_announce_id).visibility)
    }
}
