/*
 * Holds one static helper that shows a web address in an alert dialog and, on the open button,
 * starts a view intent for it.
 */
package activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import app.R

abstract class BookActivity {
    companion object {
        /** Shows the address (without its scheme) and opens it on request. */
        fun displayUrlDialog(url: String, activity: Activity) {
            // Only the intent's URI gets the https scheme prepended; the message shows url
            // unchanged, and the negative button just dismisses.
            AlertDialog.Builder(activity)
                .setMessage(url)
                .setPositiveButton(R.string.open_link) { _, _ ->
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://$url")))
                }
                .setNegativeButton(R.string.close, null)
                .show()
        }
    }
}
