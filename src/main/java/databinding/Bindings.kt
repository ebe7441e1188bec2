/*
 * Hand-written view holders: each class inflates one layout with no parent and finds its named
 * views once, so an activity can pass root to setContentView and reach the views as fields.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ListView
import android.widget.TextView
import app.R

/** View bindings of the layouts that the activities inflate. */
class SearchBinding(val root: View) {
    companion object {
        /**
         * With a null parent the layout's root layout parameters are not applied; the root gets
         * its parent later, as in BaseActivity.setContentView.
         */
        fun inflate(inflater: LayoutInflater) = SearchBinding(inflater.inflate(R.layout.search, null))
    }
}

/**
 * The lookups run in the constructor, so a layout missing one of these ids makes the constructor
 * throw instead of failing at first use.
 */
class SubscribeBinding(val root: View) {
    val subscribeTitle: TextView = root.findViewById(R.id.subscribe_title)
    val subscribeDescription: TextView = root.findViewById(R.id.subscribe_description)
    val subscribeThanks: TextView = root.findViewById(R.id.subscribe_thanks)
    val manageSubscription: TextView = root.findViewById(R.id.manage_subscription)

    companion object {
        fun inflate(inflater: LayoutInflater) = SubscribeBinding(inflater.inflate(R.layout.subscribe, null))
    }
}

class SummaryBinding(val root: View) {
    val summaryContent: TextView = root.findViewById(R.id.summary_content)

    companion object {
        fun inflate(inflater: LayoutInflater) = SummaryBinding(inflater.inflate(R.layout.summary, null))
    }
}

/**
 * Like SearchBinding, only the root is exposed; callers look up any inner views themselves.
 */
class PagerBinding(val root: View) {
    companion object {
        fun inflate(inflater: LayoutInflater) = PagerBinding(inflater.inflate(R.layout.pager, null))
    }
}

class AboutBinding(val root: View) {
    val textAppName: TextView = root.findViewById(R.id.text_app_name)
    val textVersion: TextView = root.findViewById(R.id.text_version)
    val textBuild: TextView = root.findViewById(R.id.text_build)
    val textGratitude: TextView = root.findViewById(R.id.text_gratitude)
    val textPlayStore: TextView = root.findViewById(R.id.text_play_store)
    val textDeveloper: TextView = root.findViewById(R.id.text_developer)
    val textYear: TextView = root.findViewById(R.id.text_year)

    companion object {
        fun inflate(inflater: LayoutInflater) = AboutBinding(inflater.inflate(R.layout.about, null))
    }
}

/**
 * AnnexTest finds this list by R.id.list on the activity.
 */
class AnnexBinding(val root: View) {
    val list: ListView = root.findViewById(R.id.list)

    companion object {
        fun inflate(inflater: LayoutInflater) = AnnexBinding(inflater.inflate(R.layout.annex, null))
    }
}
