/*
 * Launches the caller's intent as it is and wraps the returned result code and data in an
 * ActivityResult without checking either.
 */
package activity.contract

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContract
import android.content.Context
import android.content.Intent

class StartActivityForResult : ActivityResultContract<Intent, ActivityResult>() {

    companion object {}

    override fun createIntent(context: Context, input: Intent): Intent {
        return input
    }

    override fun parseResult(resultCode: Int, intent: Intent?) = ActivityResult(resultCode, intent)
}
