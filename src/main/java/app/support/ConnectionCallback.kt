package app.support

import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult

/** Connection listener of the billing client: runs [action] once the client is connected. */
class ConnectionCallback(private val action: () -> Unit?) : BillingClientStateListener {
    override fun onBillingSetupFinished(result: BillingResult) {
        if (result.responseCode == BillingResponseCode.OK) action()
    }
}
