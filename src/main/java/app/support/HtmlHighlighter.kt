/*
 * Two highlighting helpers. highlightHtml turns an HTML snippet into markup in which bracketed
 * text is wrapped in a background-colour span. spanMatchingWords marks, in a plain string, the
 * first occurrence of each word of LawApplication.searchQuery with a BackgroundColorSpan.
 */
package app.support

import android.content.Context
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import app.LawApplication
import app.R

abstract class HtmlHighlighter {

    companion object {
        fun highlightHtml(textIn: String, colorBackgroundAccent: String, colorAccent: String): String {
            // fromHtml strips tags and decodes entities, so the replacements below work on plain
            // text.
            var textFilter : String = Html.fromHtml(textIn, Html.FROM_HTML_MODE_LEGACY).toString()

            // The two regexes cut tag fragments beside an ellipsis down to "...", so "...ref\">"
            // and "<a href..." each become "...". Then each [ opens and each ] closes a span, and
            // "#ff" becomes "#", so "#ffaabbcc" turns into "#aabbcc".
            textFilter = textFilter
                .replace("""[\.]{3}[^<]*>""".toRegex(), "...")
                .replace("""<[^>]*[\.]{3}""".toRegex(), "...")
                .replace("[", "<span style=\"background-color:"+colorBackgroundAccent+"\">")
                .replace("]", "</span>")
                .replace("#ff", "#")

            return textFilter
        }

        fun spanMatchingWords(text: String, context: Context): SpannableStringBuilder? {
            var foundOccurrences = false

            val colorBackgroundAccent = context.resources.getColor(R.color.highlightColor, null)

            val spannableString = SpannableStringBuilder(text)

            // Matching ignores case because text and tokens are both lowercased with the app
            // locale, and only the first occurrence of each token is marked. For example, query
            // "tax law" on "Tax Law Act" spans 0..3 and 4..7.
            val lowerCaseString = text.lowercase(LawApplication.locale)

            val lowercaseQueryTokens = LawApplication.searchQuery.trim().split(" ").toTypedArray()
            val n = lowercaseQueryTokens.size
            for (i in 0 until n) {
                val wordToFind: String = lowercaseQueryTokens[i].lowercase(LawApplication.locale)
                val index: Int = lowerCaseString.indexOf(wordToFind)
                if (index >= 0) {
                    foundOccurrences = true
                    spannableString.setSpan(
                        BackgroundColorSpan(colorBackgroundAccent),
                        index, index + lowercaseQueryTokens[i].length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
            // Returns null when no token was found, so callers can tell unmatched text apart.
            return if (foundOccurrences) { spannableString } else null
        }
    }
}
