// Stand-in for Google Play Billing's parameters and listeners (see com.android.billingclient.api.BillingClient).
package billing

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.g_2

class AcknowledgeParams private constructor(val purchaseToken: String) {
    class Builder {
        private var purchaseToken = ""

        fun setPurchaseToken(purchaseToken: String) = apply { this.purchaseToken = purchaseToken }

        /**
         * Nothing is checked here, so an unset token stays empty, whereas Play Billing's
         * acknowledge params builder throws when no purchase token is set.
         */
        fun build() = AcknowledgeParams(purchaseToken)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class PurchaseHistoryParams private constructor(val productType: String) {
    class Builder {
        private var productType = ""

        fun setProductType(productType: String) = apply { this.productType = productType }

        fun build() = PurchaseHistoryParams(productType)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

interface BillingCallbacks {
    fun onPurchasesUpdated(billingResult: BillingResult, purchaseList: MutableList<Purchase>?)
}

fun interface PurchaseAckListener {
    fun onAcknowledgeResponse(billingResult: BillingResult)
}

fun interface ProductDetailsListener {
    fun onProductDetailsResponse(billingResult: BillingResult, result: g_2)
}

fun interface PurchaseHistoryListener {
    fun onPurchaseHistoryResponse(billingResult: BillingResult, purchases: List<Purchase>)
}
