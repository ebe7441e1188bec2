/*
 * Wraps one BillingClient for subscription purchases: it looks up subscription product details,
 * queries subscription purchase history, launches the purchase flow and acknowledges purchases.
 * Each request is routed through whenConnected, which wraps the work in a ConnectionCallback and
 * hands it to the client. The companion helpers then call the client and turn each BillingResult
 * into listener calls, where response code 0 (OK) means success and any other code becomes a
 * BillingError. Purchase updates delivered to onPurchasesUpdated go to the listener set with
 * setPurchaseListener, and purchased items that are not yet acknowledged are then acknowledged.
 */
package app.support

import activity.SplashActivity
import android.app.Activity
import android.content.Context
import android.util.Log
import billing.AcknowledgeParams
import billing.BillingCallbacks
import billing.ProductDetailsListener
import billing.PurchaseAckListener
import billing.PurchaseHistoryListener
import billing.PurchaseHistoryParams
import collect.ProductOffer
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.b
import com.android.billingclient.api.d_2
import com.android.billingclient.api.f_2
import com.android.billingclient.api.g_2

class BillingManager (context: Context) : BillingCallbacks {

    /**
     * Carries the response code and debug message of a failed BillingResult; both properties are
     * private, so this class gives receivers no access to them.
     */
    class BillingError(private val responseCode:Int, private val debugMessage:String)

    interface ProductListener {
        fun onSuccess(detailsList: List<ProductDetails>)
        fun onError(error: BillingError)
    }

    interface SubsListener {
        fun onSuccess(purchasesList: List<Purchase>)
        fun onError(error: BillingError)
    }

    interface PurchaseListener {
        fun onPurchaseSuccess(purchase: Purchase?)
        fun onBillingError(error: BillingError)
    }

    companion object {
        private val TAG: String = BillingManager::class.java.simpleName

        private fun acknowledgePurchase(manager: BillingManager, purchase: Purchase, callback: PurchaseAckListener) {
            manager.client.a(
                AcknowledgeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            ) { given -> callback.onAcknowledgeResponse(given) }
        }

        /**
         * Used as the acknowledgement callback in processPurchase; it logs only on response code
         * 0, so a failed acknowledgement leaves no log and is not retried.
         */
        private val onAcknowledged: (BillingResult) -> Unit = { billingResult ->
            if (billingResult.responseCode == 0)
                Log.d("debug_x ${SplashActivity.getTag()}", "acknowledgePurchase OK")
        }

        private fun launchBillingFlow(activity: Activity, manager: BillingManager, offer: ProductOffer)
        {
            // runOnUiThread runs the block at once when already on the UI thread and posts it
            // otherwise, so the flow starts on the main thread whichever thread runs the connected
            // action.
            activity.runOnUiThread { launchFlowOnUi(manager, activity, offer) }
        }

        private fun launchFlowOnUi(manager: BillingManager, activity: Activity, offer: ProductOffer) {
            manager.client.d(activity, com.android.billingclient.api.b.b().b(offer).a())
        }

        /**
         * Response code 0 is the billing OK code: on it the purchase list goes to onSuccess, and
         * any other code is wrapped with its debug message in a BillingError.
         */
        private fun handleSubsResult(listener: SubsListener, billingResult: BillingResult, activeSubsList: List<Purchase>) {
            if (billingResult.responseCode == 0)
                listener.onSuccess(activeSubsList)
            else
                listener.onError(BillingError(billingResult.responseCode, billingResult.debugMessage))
        }

        private fun queryPurchaseHistoryNow(manager: BillingManager, subs: String, listener: PurchaseHistoryListener) {
            manager.client.g(PurchaseHistoryParams.newBuilder().setProductType(subs).build(), listener)
        }

        /**
         * Same success and error split as handleSubsResult, with the list from the g_2 result's
         * a() passed to onSuccess.
         */
        private fun handleProductDetails(listener: ProductListener, billingResult: BillingResult, productDetailsQ: g_2) {
            if (billingResult.responseCode == 0)
                listener.onSuccess(productDetailsQ.a())
            else
                listener.onError(BillingError(billingResult.responseCode, billingResult.debugMessage))
        }

        private fun queryProductDetailsNow(manager: BillingManager, params: f_2, listener: ProductDetailsListener) {
            manager.client.f(params, listener)
        }
    }

    /**
     * Built once in init and shared by every query, flow launch and acknowledgement.
     */
    private val client: BillingClient

    /**
     * Receives purchase outcomes; while it is null, the successes and errors from
     * onPurchasesUpdated are dropped.
     */
    private var listener: PurchaseListener? = null

    /**
     * The context and the manager itself are both passed into this builder chain.
     */
    init {
        client = BillingClient.e(context)
            .c(d_2.c().b().a())
            .d(this)
            .b()
            .a()
    }

    /**
     * Public requests never call the client inline; each one is wrapped here, so it runs only when
     * ConnectionCallback invokes the action.
     */
    private fun whenConnected(action: (() -> Unit?)) {
        client.h(ConnectionCallback(action))
    }

    private fun processPurchase(purchase: Purchase) {
        Log.d("debug_x $TAG", "processPurchase with state = ${purchase.purchaseState}")

        // Only PURCHASED purchases are handled, and other states such as pending produce nothing
        // beyond the log line.
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) { /*
            Successfully purchased Products/subscriptions */
            listener?.onPurchaseSuccess(purchase)

            /* Acknowledge purchase to claim it */
            if (!purchase.isAcknowledged)
                // The listener is told first and the acknowledgement is requested afterwards, only
                // for purchases not yet acknowledged.
                acknowledge(purchase) { billingResult -> onAcknowledged(billingResult) }
        }
    }

    private fun queryPurchaseHistory(subs: String, listener: PurchaseHistoryListener) {
        whenConnected { queryPurchaseHistoryNow(this, subs, listener) }
    }

    /**
     * The request always holds exactly one product, productId, with the type set to "subs".
     */
    private fun requestProductDetails(productId: String, productType: String, listener: ProductDetailsListener) {
        val productList = listOf(
            f_2.b.a()
                .b(productId)
                .c("subs")
                .a()
        )

        val params = f_2.a()
            .b(productList)
            .a()

        whenConnected { queryProductDetailsNow(this, params, listener) }
    }

    fun acknowledge(purchase: Purchase, callback: PurchaseAckListener) {
        whenConnected { acknowledgePurchase(this, purchase, callback) }
    }

    fun launchPurchaseFlow(activity: Activity, product: ProductDetails)
    {
        /* Offer token of the first subscription offer */
        val offerToken = product.subscriptionOfferDetails?.get(0)?.offerToken
        // Needs at least one subscription offer: a null offer list makes offerToken null and !!
        // throws, and an empty list makes get(0) throw.
        val productDetailsParams = b.b_2.b().c(product).b(offerToken!!).a()

        val offer = ProductOffer.of(productDetailsParams)

        whenConnected { launchBillingFlow(activity, this, offer)}
    }

    /**
     * For example, code 0 with two purchases processes each in turn, and code 0 with a null list
     * reports onPurchaseSuccess(null). Any other code reports a BillingError and examines no
     * purchases.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchaseList: MutableList<Purchase>?) {
        if (billingResult.responseCode == 0) {
            when {
                purchaseList == null -> {
                    listener?.onPurchaseSuccess(null)
                }
                else -> {
                    for (purchase in purchaseList)
                        processPurchase(purchase)
                }
            }
        } else
            listener?.onBillingError(BillingError(billingResult.responseCode, billingResult.debugMessage))
    }

    fun querySubscriptions(listener: SubsListener)
    {
        // The lambda acts as the PurchaseHistoryListener, so the "subs" history result goes
        // through handleSubsResult to listener.
        queryPurchaseHistory("subs")
        { billingResult, activeSubsList ->

            /* when purchase history query is done, handle the result */
            handleSubsResult(listener, billingResult, activeSubsList)
        }
    }

    /**
     * Details are always requested as a subscription, for the single given product id.
     */
    fun queryProductDetails(product_id: String, listener: ProductListener) {
        /* get product details */

        requestProductDetails(product_id, "subs")
        { billingResult, productDetailsQ ->

            /* when product details request is done, handle the result*/
            handleProductDetails(listener, billingResult, productDetailsQ)
        }
    }

    /**
     * Passing null detaches the current listener.
     */
    fun setPurchaseListener(listener: PurchaseListener?) {
        this.listener = listener
    }
}
