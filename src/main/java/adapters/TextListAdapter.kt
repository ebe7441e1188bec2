package adapters

import activity.AnnexPagerActivity
import activity.BaseActivity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import app.chunk.Page
import app.LawApplication

/** The annexes of the open menu: useful (8) or essential. */
fun annexesOfCurrentType(app: LawApplication) =
    if (LawApplication.currentId == 8) app.getUsefulItems() else app.getEssentialItems()

/** Rows of annexes (title and date); a tap opens the annex pager at the row. */
class TextListAdapter(private val activity: BaseActivity, private val layout: Int, pages: MutableList<Page>) :
    ArrayAdapter<Page>(activity, layout, pages) {

    /** Reads the annexes of the current type again. */
    fun refresh() {
        clear()
        addAll(annexesOfCurrentType(activity.getLawApp()))
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: activity.layoutInflater.inflate(layout, parent, false)
        val page = getItem(position)!!
        val date = page.createDate.toString()
        view.findViewById<TextView>(android.R.id.text1).apply {
            text = page.title
            textSize = activity.getLawApp().titleSize
        }
        view.findViewById<TextView>(android.R.id.text2).apply {
            text = if (date.length == 8) "${date.substring(6, 8)}.${date.substring(4, 6)}.${date.substring(0, 4)}" else ""
            textSize = activity.getLawApp().subTitleSize
        }
        view.setOnClickListener {
            LawApplication.pagerAnnexId = page.id
            activity.startActivity(Intent(activity, AnnexPagerActivity::class.java))
        }
        return view
    }
}
