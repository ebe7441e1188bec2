/*
 * Shows the summary text from an HTML string resource and keeps its links inside the app.
 * setHtmlText parses the HTML and swaps every URLSpan for a LinkSpan over the same range. It also
 * turns on LinkMovementMethod so taps reach the spans. A tapped LinkSpan passes its URL, minus the
 * scheme, to BookActivity.displayUrlDialog.
 */
package activity

import android.os.Bundle
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.util.Log
import android.view.View
import android.widget.TextView
import app.R
import databinding.SummaryBinding

class SummaryActivity : BaseActivity() {

    private fun replaceUrlSpan(spannable: SpannableStringBuilder, urlSpan: URLSpan
    ) {
        val spanStart: Int = spannable.getSpanStart(urlSpan)
        val spanEnd: Int = spannable.getSpanEnd(urlSpan)
        val spanFlags: Int = spannable.getSpanFlags(urlSpan)
        // The new span copies the old span's start, end and flags so it covers the same text. The
        // old span is then removed so that only LinkSpan handles the click.
        spannable.setSpan(LinkSpan(urlSpan, this), spanStart, spanEnd, spanFlags)
        spannable.removeSpan(urlSpan)
    }

    private fun setHtmlText(textView: TextView, html: String) {
        val spanText: Spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        // Copying the parsed text into a SpannableStringBuilder gives mutable text on which spans
        // can be added and removed.
        val spannable = SpannableStringBuilder(spanText)
        for (urlSpan in spannable.getSpans(0, spanText.length, URLSpan::class.java)) {
            replaceUrlSpan(spannable, urlSpan)
        }
        textView.text = spannable
        // Without a movement method, the TextView would not pass taps on to the spans.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun updateTextSize() {
        val pos = getBaseApp().fontSizeIndex
        val textSizes  = getBaseApp().getResources().getIntArray(R.array.text_sizes_array)
        val textSize = textSizes[pos].toFloat()
        binding.summaryContent.setTextSize(textSize)
    }

    private lateinit var binding: SummaryBinding

    class LinkSpan(private val mSpan: URLSpan, private val mActivity: SummaryActivity) : URLSpan(mSpan.getURL()) {
        override fun onClick(widget: View) {
            val pos = mSpan.url.indexOf("://")
            val url = mSpan.url.substring(pos + 3) // take out "..://"
            Log.d("debug_x $TAG", "connect to " + url)
            BookActivity.displayUrlDialog(url, mActivity)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        binding = SummaryBinding.inflate(layoutInflater)
        setContentView(binding.root)
        super.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        getNavView().setCheckedItem(R.id.nav_summary)
        updateTextSize()
        setHtmlText(binding.summaryContent, this.getResources().getString(R.string.TEXT_SUMMARY))
    }

    companion object {
        private val TAG: String = SummaryActivity::class.java.simpleName
    }
}
