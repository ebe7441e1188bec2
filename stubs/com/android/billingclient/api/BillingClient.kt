// Stand-in for Google Play Billing, which no registry here serves: a store that connects at once and
// answers from its own state. Only the members that app.support.BillingManager and the activities
// call are here, under the names they call. It answers unpaid: a purchase flow succeeds only after a
// test's own call to approveNextPurchase, and a purchase is owned only when the flow or a test's
// own call puts it in `owned`.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import billing.AcknowledgeParams
import billing.BillingCallbacks
import billing.ProductDetailsListener
import billing.PurchaseAckListener
import billing.PurchaseHistoryListener
import billing.PurchaseHistoryParams

class BillingClient private constructor(private val listener: BillingCallbacks?) {

    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
        const val ITEM_NOT_OWNED = 8
    }

    class Builder {
        private var listener: BillingCallbacks? = null

        /** Pending purchases are the stand-in's only kind: nothing to set. */
        fun c(params: d_2) = this

        fun d(listener: BillingCallbacks) = apply { this.listener = listener }

        fun b() = this

        fun a() = BillingClient(listener)
    }

    /** Connects at once. */
    fun h(listener: BillingClientStateListener) {
        listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK))
    }

    /** Acknowledges the owned purchase with the given token. */
    fun a(params: AcknowledgeParams, listener: PurchaseAckListener) {
        val purchase = owned.find { it.purchaseToken == params.purchaseToken }
        purchase?.isAcknowledged = true
        listener.onAcknowledgeResponse(
            BillingResult(if (purchase != null) BillingResponseCode.OK else BillingResponseCode.ITEM_NOT_OWNED)
        )
    }

    /** Looks the asked products up in the catalogue; unknown ones are left out. */
    fun f(params: f_2, listener: ProductDetailsListener) {
        val found = params.products.mapNotNull { product ->
            catalog[product.productId]?.let { (name, price) ->
                ProductDetails(product.productId, name, "${product.productId}-offer", price)
            }
        }
        listener.onProductDetailsResponse(BillingResult(BillingResponseCode.OK), g_2(found))
    }

    /** The owned purchases of the given product type. */
    fun g(params: PurchaseHistoryParams, listener: PurchaseHistoryListener) {
        listener.onPurchaseHistoryResponse(BillingResult(BillingResponseCode.OK), owned.filter { it.productType == params.productType })
    }

    /** Answers unpaid unless a test approved the next purchase. */
    fun d(activity: Activity, params: b): BillingResult {
        val result = BillingResult(if (approveNextPurchase) BillingResponseCode.OK else BillingResponseCode.USER_CANCELED)
        var purchases: MutableList<Purchase>? = null
        if (approveNextPurchase) {
            approveNextPurchase = false
            val skus = params.offer.map { it.product.productId }
            purchases = mutableListOf(Purchase(skus, "subs", "token-${owned.size + 1}"))
            owned.addAll(purchases)
        }
        listener?.onPurchasesUpdated(result, purchases)
        return result
    }

    companion object {
        /** The store's catalogue: product id to its name and formatted price. */
        val catalog: MutableMap<String, Pair<String, String>> =
            mutableMapOf("law_subscription" to ("Subscription for a year" to "1.99 USD"))

        /** Purchases the user holds. */
        val owned: MutableList<Purchase> = mutableListOf()

        /** Set by a test's own call only: the next purchase flow is paid. */
        var approveNextPurchase = false

        fun e(context: Context) = Builder()
    }
}

fun interface BillingClientStateListener {
    fun onBillingSetupFinished(result: BillingResult)
}

class BillingResult(val responseCode: Int, val debugMessage: String = "")

class Purchase(val skus: List<String>, val productType: String, val purchaseToken: String) {
    object PurchaseState {
        const val PURCHASED = 1
    }

    val purchaseState = PurchaseState.PURCHASED
    var isAcknowledged = false
}

class ProductDetails(val productId: String, private val name: String, offerToken: String, price: String) {
    class PricingPhase(private val formattedPrice: String) {
        fun a() = formattedPrice
    }

    class PricingPhases(val pricingPhaseList: List<PricingPhase>)

    class SubscriptionOfferDetails(val offerToken: String, val pricingPhases: PricingPhases)

    val subscriptionOfferDetails: List<SubscriptionOfferDetails>? =
        listOf(SubscriptionOfferDetails(offerToken, PricingPhases(listOf(PricingPhase(price)))))

    fun a() = name
}

/** Billing flow parameters: the offers to buy. */
class b private constructor(val offer: collect.ProductOffer) {
    class Builder {
        private var offer = collect.ProductOffer.of()

        fun b(offer: collect.ProductOffer) = apply { this.offer = offer }

        fun a() = com.android.billingclient.api.b(offer)
    }

    /** One product with the offer chosen for it. */
    class b_2 private constructor(val product: ProductDetails, val offerToken: String) {
        class Builder {
            private var product: ProductDetails? = null
            private var offerToken = ""

            fun c(product: ProductDetails) = apply { this.product = product }

            fun b(offerToken: String) = apply { this.offerToken = offerToken }

            fun a() = b_2(product!!, offerToken)
        }

        companion object {
            fun b() = Builder()
        }
    }

    companion object {
        fun b() = Builder()
    }
}

/** Pending purchases parameters. */
class d_2 private constructor() {
    class Builder {
        fun b() = this

        fun a() = d_2()
    }

    companion object {
        fun c() = Builder()
    }
}

/** Product details query: the products asked for. */
class f_2 private constructor(val products: List<f_2.b>) {
    class b private constructor(val productId: String, val productType: String) {
        class Builder {
            private var productId = ""
            private var productType = ""

            fun b(productId: String) = apply { this.productId = productId }

            fun c(productType: String) = apply { this.productType = productType }

            fun a() = f_2.b(productId, productType)
        }

        companion object {
            fun a() = Builder()
        }
    }

    class Builder {
        private var products = listOf<f_2.b>()

        fun b(products: List<f_2.b>) = apply { this.products = products }

        fun a() = f_2(products)
    }

    companion object {
        fun a() = Builder()
    }
}

/** Product details query result. */
class g_2(private val details: List<ProductDetails>) {
    fun a() = details
}
