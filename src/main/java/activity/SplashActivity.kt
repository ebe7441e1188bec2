/*
 * Starts the app by building a BillingManager with this activity as its purchase listener and
 * asking it for subscriptions. It then opens MainActivity and finishes without waiting on that
 * query. The subscription callback sets the stored show-ads setting based on whether an owned SKU
 * appears in app.listSku. It also fills LawApplication.recentSearches for SubscribeActivity.
 */
package activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import app.BaseApp
import app.LawApplication
import app.support.BillingManager
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.Purchase

class SplashActivity : AppCompatActivity(), BillingManager.PurchaseListener {

    lateinit var billingClientWrapper: BillingManager
    protected lateinit var app: BaseApp

    private fun queryPurchases() {
        // The subscription check runs only while LawApplication.nightMode is true. Otherwise the stored
        // ads setting is left unchanged.
        if (!LawApplication.nightMode) return
        billingClientWrapper.querySubscriptions(object : BillingManager.SubsListener {
            override fun onSuccess(activePurchases: List<Purchase>) {
                // Ads are switched on first and switched off only when a listed SKU is found. A
                // result with no matching SKU, or an empty list, therefore leaves ads on.
                app.saveShowAds(true)
                Log.d("debug_x $TAG", "SplashActivity activePurchases=$activePurchases")
                for (purchase in activePurchases) {
                    Log.d("debug_x $TAG", "SplashActivity purchaseState=${purchase.purchaseState}")
                    for (purchaseSku in purchase.skus) {
                        // Every SKU seen, matching or not, is added to LawApplication.recentSearches.
                        // SubscribeActivity reads that list to mark products as active.
                        LawApplication.recentSearches.add(purchaseSku)
                        Log.d("debug_x $TAG", "SplashActivity sku=$purchaseSku")
                        if (app.listSku.contains(purchaseSku)) {
                            app.saveShowAds(false)
                            // This return leaves the whole callback. Purchases after the matching
                            // one are neither scanned nor acknowledged, and the matching purchase
                            // is not acknowledged here either.
                            return
                        }
                    }
                    // Acknowledge if needed
                    if (!purchase.isAcknowledged) {
                        // Unacknowledged purchases are acknowledged one at a time. Only an OK
                        // response is logged; any other response code is ignored.
                        billingClientWrapper.acknowledge(purchase) { billingResult ->
                            if (billingResult.responseCode == BillingResponseCode.OK) {
                                Log.d("debug_x $TAG", "acknowledgePurchase OK")
                            }
                        }
                    }
                }
            }

            // A failed query changes nothing, so the stored ads setting stays as it was.
            override fun onError(error: BillingManager.BillingError) {
            }
        })
    }

    /**
     * Both listener callbacks are empty, so this activity only starts the check and handles no
     * purchase results itself.
     */
    override fun onPurchaseSuccess(purchase: Purchase?) {
    }

    override fun onBillingError(error: BillingManager.BillingError) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        app = application as BaseApp

        // Init
        billingClientWrapper = BillingManager(this)
        billingClientWrapper.setPurchaseListener(this)

        // Check for active purchases
        queryPurchases()
        val newIntent = Intent(this, MainActivity::class.java)
        startActivity(newIntent)
        finish()
    }

    companion object {
        fun getTag() = TAG

        private val TAG: String = SplashActivity::class.java.simpleName
    }

}
