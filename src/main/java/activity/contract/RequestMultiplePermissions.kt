/*
 * Turns a list of permission names into one request intent and maps the reply to a name-to-granted
 * map. getSynchronousResult answers at once when the list is empty or every permission is already
 * held, and otherwise returns null so that the launcher goes on to createIntent.
 */
package activity.contract

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.content.ContextCompat

class RequestMultiplePermissions :
    ActivityResultContract<Array<String>, Map<String, @JvmSuppressWildcards Boolean>>() {
    companion object {
        /**
         * parseResult reads the permission names back under this same extra key, so the two keys
         * must stay the same.
         */
        fun buildIntent(input: Array<String>): Intent =
            Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")
                .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input)
    }

    override fun createIntent(context: Context, input: Array<String>) =
        buildIntent(input)

    override fun getSynchronousResult(
        context: Context,
        input: Array<String>
    ): SynchronousResult<Map<String, @JvmSuppressWildcards Boolean>>? {
        // No permissions are required.
        if (input.isEmpty()) return SynchronousResult(mapOf())

        // Short circuit if we have permissions
        val allGranted = input.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
        if (allGranted) {
            // Each requested name maps to true, e.g. [CAMERA, RECORD_AUDIO] gives {CAMERA=true,
            // RECORD_AUDIO=true}.
            val associateWithMap = input.associateWithTo(
                mutableMapOf(),
                { true }
            )
            return SynchronousResult(associateWithMap)
        }

        return null
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Map<String, Boolean> {
        // A cancelled request or a missing intent gives an empty map, not all-false entries.
        if (resultCode != Activity.RESULT_OK || intent == null) return mapOf()

        val permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS")
        val grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS")

        if (grantResults == null || permissions == null) return mapOf()

        // zip stops at the shorter array and toMap keeps the last value for a repeated name: names
        // [A, B, A] with codes [GRANTED, DENIED, DENIED] give {A=false, B=false}, and names [A, B,
        // C] with [GRANTED] give {A=true}.
        return permissions
            .asList()
            .zip(grantResults.map { it == PackageManager.PERMISSION_GRANTED })
            .toMap()
    }
}
