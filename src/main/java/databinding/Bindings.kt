package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.R

/** View bindings of the search, subscribe and summary layouts. */
class SearchBinding(val root: View) {
    companion object {
        fun inflate(inflater: LayoutInflater) = SearchBinding(inflater.inflate(R.layout.search, null))
    }
}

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
