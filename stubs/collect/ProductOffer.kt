// Stand-in for the immutable list of product offers that Google Play Billing's flow takes
// (see com.android.billingclient.api.BillingClient).
package collect

import com.android.billingclient.api.b

class ProductOffer private constructor(offers: List<b.b_2>) : List<b.b_2> by offers {
    companion object {
        fun of(vararg offers: b.b_2) = ProductOffer(offers.toList())
    }
}
