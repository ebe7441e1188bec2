/*
 * Wraps an IntentSenderRequest in an intent under a fixed action and extra so a launcher can start
 * the sender. The reply's code and data come back unchecked as an ActivityResult.
 */
package activity.contract

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.IntentSenderRequest
import android.content.Context
import android.content.Intent

class StartIntentSenderForResult : ActivityResultContract<IntentSenderRequest, ActivityResult>() {
    companion object {}

    override fun createIntent(context: Context, input: IntentSenderRequest): Intent {
        return Intent("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
            .putExtra("androidx.activity.result.contract.extra.INTENT_SENDER_REQUEST", input)
    }

    override fun parseResult(resultCode: Int, intent: Intent?) = ActivityResult(resultCode, intent)
}
