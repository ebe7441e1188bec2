/*
 * Shows the about screen: app name, version, build, year, an optional gratitude line and two
 * underlined links, one composing mail to the developer string and one opening the app's Play
 * Store page. onStart fills the texts and click listeners, then calls setupViews to size every
 * text from the app's font size index. Launch failures for either link are only logged.
 */
package activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import app.R
import databinding.AboutBinding

class AboutActivity : BaseActivity() {

    /**
     * Assigned in onCreate before super.onCreate; as a lateinit property, any read before that,
     * setupViews included, throws.
     */
    private lateinit var binding: AboutBinding

    private fun openMail(v: View) {
        // Builds a mailto URI with the developer string as recipient and app_aqua as subject;
        // ACTION_SENDTO with a mailto URI resolves to apps that handle that scheme.
        val mailToQuery = "mailto:" + resources.getString(R.string.developer) +
                "?subject=" + resources.getString(R.string.app_aqua)
        val mailIntent = Intent(Intent.ACTION_SENDTO, Uri.parse(mailToQuery))
        // When no app can handle the intent, startActivity throws ActivityNotFoundException, which
        // is logged and otherwise ignored.
        try {
            startActivity(mailIntent)
        } catch (e: ActivityNotFoundException) {
            Log.e(TAG, "ActivityNotFoundException: " + e.message)
        }
    }

    private fun openPlayStore(v: View) {
        val uri: Uri = Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
        val goToApp = Intent(Intent.ACTION_VIEW, uri)

        try {
            startActivity(goToApp)
        } catch (e: ActivityNotFoundException) {
            Log.e(TAG, "ActivityNotFoundException: " + e.message)
        }
    }

    override fun setupViews() {
        // One index picks from both the main and minor size arrays, so it must be in range for
        // each or the lookup throws ArrayIndexOutOfBoundsException. The float textSize setter
        // takes scaled pixels.
        val fontSizeIndex = getLawApp().fontSizeIndex
        val mainFontResources: IntArray = getLawApp().resources.getIntArray(R.array.mainFontSize)
        val mainFontSize: Float = mainFontResources[fontSizeIndex].toFloat()
        val minorFontResources: IntArray = getLawApp().resources.getIntArray(R.array.minorFontSize)
        val minorFontSize = minorFontResources[fontSizeIndex].toFloat()
        binding.textAppName.textSize = mainFontSize
        binding.textVersion.textSize = mainFontSize
        binding.textBuild.textSize = mainFontSize
        binding.textGratitude.textSize = mainFontSize
        binding.textPlayStore.textSize = minorFontSize
        binding.textDeveloper.textSize = minorFontSize
        binding.textYear.textSize = mainFontSize
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        binding = AboutBinding.inflate(layoutInflater)
        setContentView(binding.root)
        super.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        getNavView().setCheckedItem(R.id.itemAbout)
        binding.textAppName.text = resources.getString(R.string.app_full)
        try {
            // If the package lookup fails, the stack trace is printed and textVersion keeps its
            // layout text.
            val versionName = packageManager.getPackageInfo(packageName, 0).versionName
            val appVersion = resources.getString(R.string.text_version) + ": " + versionName
            binding.textVersion.text = appVersion
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        var appBuild: String = resources.getString(R.string.text_build)
        // With an empty app_build the label stands alone; otherwise the build is appended in
        // parentheses.
        if (resources.getString(R.string.app_build).isNotEmpty()) {
            appBuild += " (" + resources.getString(R.string.app_build) + ")"
        }
        binding.textBuild.text = appBuild

        val appYear = resources.getString(R.string.app_year)
        binding.textYear.text = appYear
        // The gratitude view is made visible only for a non-empty string; otherwise its visibility
        // stays as the layout set it.
        if (resources.getString(R.string.app_gratitude).isNotEmpty()) {
            binding.textGratitude.text = resources.getString(R.string.app_gratitude)
            binding.textGratitude.visibility = View.VISIBLE
        }
        if (resources.getString(R.string.app_gratitude).isNotEmpty()) {
            binding.textGratitude.text = resources.getString(R.string.app_gratitude)
        }
        var appDeveloper = resources.getString(R.string.developer_email) + " "
        appDeveloper += resources.getString(R.string.developer)
        binding.textDeveloper.text = appDeveloper
        binding.textDeveloper.paintFlags = Paint.UNDERLINE_TEXT_FLAG
        binding.textDeveloper.setOnClickListener { view -> openMail(view) }
        binding.textPlayStore.text = resources.getString(R.string.play_store)
        binding.textPlayStore.paintFlags = Paint.UNDERLINE_TEXT_FLAG
        binding.textPlayStore.setOnClickListener { view -> openPlayStore(view) }
        // Runs last, so the font sizes are applied after all texts are set, on every start.
        setupViews()
    }

    companion object {
        private val TAG = AboutActivity::class.java.simpleName
    }
}
