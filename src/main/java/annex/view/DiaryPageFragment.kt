/*
 * Builds one page of a pager from the chunk whose id arrives in the fragment arguments. A ListView
 * carries a non-selectable header with the title and status, and its rows are the chunks before
 * this one, plus, for shallow pages, a "next section" row and the following chunks. The note, day
 * label, navigation, favorite, share and link controls are bound from that chunk and from static
 * state kept in LawApplication (currentId, pagerChunkId, articleLevel). HTML bodies have their URL
 * spans replaced by ReplacedUrlSpan, which opens an annex page in a full-screen popup that onPause
 * dismisses. Taps on the status go to the EntryListener set through setListener.
 */
package annex.view

import activity.PagerActivity
import adapters.EntryAdapter
import app.chunk.Chunk
import app.chunk.Page
import app.support.HtmlHighlighter
import app.LawApplication
import app.R
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment

/**
 * The host must be a PagerActivity, because showPage and bindList cast the activity to it.
 */
class DiaryPageFragment : Fragment() {

    /**
     * Set in onCreate from the host's application, so touching it earlier throws, as it is
     * lateinit.
     */
    private lateinit var app: LawApplication
    private var argId: Long = 0
    /**
     * Index of this page among count pages, and it decides which navigation buttons are hidden.
     */
    private var position: Int = 0
    private var count: Int = 0
    /**
     * Last popup opened by showDetailPopup, kept so dismissPopup can close it when the fragment
     * pauses.
     */
    private var popupWindow: PopupWindow? = null
    /**
     * When no listener was set, notifyListener does nothing.
     */
    private var listener: EntryListener? = null
    /**
     * Maps the first id of a group to its title. A missing chunk is stored as an empty string, so
     * the repository is asked only once per group for the life of this instance.
     */
    private val headerCache: MutableMap<Long, String> = mutableMapOf()

    interface EntryListener {
        fun onAction(chunk: Chunk)
    }

    companion object {
        private val TAG = DiaryPageFragment::class.java.simpleName

        /**
         * The argument keys here must match the ones onCreate reads back.
         */
        fun newInstance(id: Long, position: Int, count: Int) =
            DiaryPageFragment().apply {
                arguments = Bundle().apply {
                    putLong("arg_id", id)
                    putInt("arg_position", position)
                    putInt("arg_count", count)
                }
            }
    }

    private fun notifyListener(chunk: Chunk) {
        listener?.onAction(chunk)
    }

    private fun showPage(i: Int) {
        (this.activity as PagerActivity).itemPager.setCurrentItem(i)
    }

    private fun getHeaderText(entry: Chunk): String {
        val groupSize = LawApplication.getLevelSpan(1)
        // Round the id down to the first id of its group
        val dataId = entry.id / groupSize * groupSize

        if (dataId !in headerCache.keys) {
            val title = app.getChunkRepository().getChunk(dataId)?.title ?: ""
            headerCache[dataId] = title
        }
        return headerCache[dataId] ?: ""
    }

    private fun bindNote(view: View, chunk: Chunk) {
        val note = view.findViewById<TextView>(R.id.bodyText)
        if (chunk.body.isNotEmpty()) {
            note.visibility = View.VISIBLE
            // Height is reset to WRAP_CONTENT together with visibility so the note grows to fit
            // the text it is given.
            note.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            note.textSize = app.bodyTextSize
            // Only chunks numbered articleLevel have their body parsed as HTML with live links.
            // Others show the raw text.
            if (chunk.number == LawApplication.articleLevel) {
                setHtmlText(note, chunk.body)
            } else {
                note.text = chunk.body
            }
        } else {
            note.visibility = View.GONE
        }
    }

    private fun bindNavButtons(view: View) {
        val prevButton = view.findViewById<ImageButton>(R.id.prevButton)
        // With count 1, position 0 is both first and last, so both buttons are hidden. A click
        // listener is only attached to a button that stays visible.
        if (position == 0) {
            prevButton.visibility = View.GONE
        } else {
            prevButton.setOnClickListener { showPage(position - 1) }
        }

        val nextButton = view.findViewById<ImageButton>(R.id.nextButton)
        if (position == count - 1) {
            nextButton.visibility = View.GONE
        } else {
            nextButton.setOnClickListener { showPage(position + 1) }
        }
    }

    private fun bindList(
        view: View,
        chunk: Chunk,
        headerView: View,
        listView: ListView
    ) {
        // The list must be mutable, because the title row and the next chunks are appended to it
        // below.
        val entryList = app.getChunkRepository().getPreviousChunks(chunk)

        val start = chunk.number

        // Pages numbered articleLevel - 1 or higher get no next-section entries appended.
        if (start < LawApplication.articleLevel - 1) {
            val nextEntryList = app.getChunkRepository().getNextChunks(chunk)
            val header = headerView.findViewById<TextView>(R.id.nextHeader)
            // The title row is inserted only when both lists have entries. Otherwise the header is
            // hidden but still keeps its space, and any next chunks are still appended.
            if (nextEntryList.isNotEmpty() && entryList.isNotEmpty()) {
                val titleEntry = Chunk().apply {
                    title = app.resources.getString(R.string.nextSection) + ":"
                }
                entryList.add(titleEntry)
                // index is the list size after the title row, which is the entry index of the
                // first next chunk. The ListView header takes position 0, so entry k sits at
                // position k + 1. With 4 previous chunks the title is entry 4 and index is 5, and
                // the tap scrolls to position 6, the first next chunk.
                val index = entryList.size
                header.textSize = app.titleSize
                header.visibility = View.VISIBLE
                header.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                header.setOnClickListener {
                    listView.smoothScrollToPosition(index + 1)
                }
            } else {
                header.visibility = View.INVISIBLE
            }

            entryList.addAll(nextEntryList)
        }

        val fragmentActivity = activity
        // A detached fragment has no activity, so no adapter is set and the list stays empty.
        if (fragmentActivity != null) {
            val entryAdapter = EntryAdapter(fragmentActivity, R.layout.entry_item, entryList)
            listView.adapter = entryAdapter
            val pagerActivity = fragmentActivity as PagerActivity
            // chunkId is reset after use so the saved position is applied once, and only on the
            // page whose id the link button stored in pagerChunkId.
            if (pagerActivity.chunkId > 0L && chunk.id == LawApplication.pagerChunkId) {
                listView.setSelection(entryAdapter.getPositionById(pagerActivity.chunkId))
                // chunkId is cleared so that later page creations do not jump again.
                pagerActivity.chunkId = 0L
            }

        }
    }

    /**
     * Each tap flips favorite between 0 and 1 on the same chunk object and saves it right away.
     */
    private fun bindFavorite(view: View, chunk: Chunk) {
        // Favorites only apply to chunks whose number equals articleLevel; favorite is 1 for a
        // favorite.
        if (chunk.number == LawApplication.articleLevel) {
            val favoriteButton = view.findViewById<ImageButton>(R.id.favoriteButton)
            favoriteButton.visibility = View.VISIBLE
            // The image is only changed for a favorite. Otherwise the layout's own image stays
            // until the first tap.
            if (chunk.favorite == 1) {
                favoriteButton.setImageResource(R.drawable.favorite_on)
            }
            favoriteButton.setOnClickListener {
                if (chunk.favorite == 1) {
                    chunk.favorite = 0
                    favoriteButton.setImageResource(R.drawable.favorite_off)
                } else {
                    chunk.favorite = 1
                    favoriteButton.setImageResource(R.drawable.favorite_on)
                }
                app.getChunkRepository().saveChunk(chunk)
            }
        }
    }

    private fun bindLinkButton(view: View, chunk: Chunk) {
        val linkButton = view.findViewById<TextView>(R.id.linkButton)
        // These are the currentId values that bindStatus labels with the favorites, history and
        // search strings.
        if (LawApplication.currentId in arrayOf(1, 4, 200)) {
            linkButton.visibility = View.VISIBLE
            linkButton.paintFlags = Paint.UNDERLINE_TEXT_FLAG
            linkButton.textSize = app.bodyTextSize
            linkButton.setOnClickListener {
                // pagerChunkId and currentId are read by the new PagerActivity's pages. pagerChunkId
                // selects which page jumps to chunkId in bindList.
                LawApplication.pagerChunkId = chunk.id
                // With currentId reset to 0, the pages of the new pager take the else branch in
                // bindStatus and hide this button.
                LawApplication.currentId = 0
                val intent = Intent(activity, PagerActivity::class.java)
                // CLEAR_TOP finishes any activities above an existing PagerActivity in the task
                // instead of stacking a second one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
            }
        } else {
            linkButton.visibility = View.GONE
        }
    }

    private fun bindTitle(headerView: View, chunk: Chunk) {
        val title = headerView.findViewById<TextView>(R.id.titleText)
        title.textSize = app.titleSize
        // Highlighting is only tried in search mode with a non-empty query. A null result from
        // spanMatchingWords leaves the text unset.
        if (LawApplication.currentId == 200 && LawApplication.searchQuery != "") {
            context?.let { ctx ->
                HtmlHighlighter.spanMatchingWords(chunk.title, ctx)?.let {
                    title.text = it
                }
            }
        }
        // When highlighting set no text, the plain title is shown.
        if (title.text.isEmpty()) {
            title.text = chunk.title
        }
    }

    private fun bindStatus(headerView: View, chunk: Chunk) {
        val status = headerView.findViewById<TextView>(R.id.statusText)
        status.visibility = View.VISIBLE
        status.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        status.textSize = app.textSize
        status.paintFlags = Paint.UNDERLINE_TEXT_FLAG
        // Branches are tested in order. With currentId 2 and a chunk number that differs from
        // pageMap[2], the code falls through to the parent title. A missing pageMap key yields -1.
        when {
            LawApplication.currentId == 1 -> status.text = getString(R.string.statusFavorites)
            LawApplication.currentId == 2 && chunk.number == LawApplication.pageMap.getOrDefault(2, -1).toInt() -> status.text = getString(
                R.string.statusChapter
            )
            LawApplication.currentId == 3 && chunk.number == LawApplication.pageMap.getOrDefault(3, -1).toInt() -> status.text = getString(
                R.string.statusSection
            )
            LawApplication.currentId == 4 -> status.text = getString(R.string.statusHistory)
            LawApplication.currentId == 200 -> status.text = getString(R.string.statusSearch)
            else -> {
                val parent = app.getChunkRepository().getParentChunk(chunk)
                if (parent != null) {
                    // A parent with an id of 0 or less is shown as the contents label, the same as
                    // having no parent.
                    if (parent.id > 0L) {
                        status.text = parent.title
                    } else {
                        status.text = getString(R.string.statusContents)
                    }
                } else {
                    status.text = getString(R.string.statusContents)
                }
            }
        }
        // The status text and the status button both forward the same chunk to the listener.
        status.setOnClickListener {
            notifyListener(chunk)
        }
        headerView.findViewById<ImageButton>(R.id.statusButton)
            .setOnClickListener {
                notifyListener(chunk)
            }
    }

    private fun bindDayLabel(view: View, chunk: Chunk) {
        val dayLabel = view.findViewById<TextView>(R.id.dayLabel)
        if (LawApplication.showPartTitle && chunk.number == LawApplication.articleLevel) {
            dayLabel.visibility = View.VISIBLE
            dayLabel.textSize = app.subTitleSize
            dayLabel.text = getHeaderText(chunk)
        } else {
            dayLabel.visibility = View.GONE
        }
    }

    private fun showDetailPopup(view: View, page: Page) {
        val contentView = View.inflate(context, R.layout.detail_popup, null)

        val title = contentView.findViewById<TextView>(R.id.popupTitle)
        title.textSize = app.titleSize
        title.text = page.title

        val text = contentView.findViewById<TextView>(R.id.popupText)
        text.textSize = app.bodyTextSize
        text.text = page.body

        val date = contentView.findViewById<TextView>(R.id.popupDate)
        date.textSize = app.subTitleSize

        // yyyyMMdd is shown as dd.MM.yyyy
        val dateStr = StringBuffer(page.createDate.toString())
        if (dateStr.length == 8) {
            val dateText = String.format(
                "%s.%s.%s",
                dateStr.subSequence(6, 8),
                dateStr.subSequence(4, 6),
                dateStr.subSequence(0, 4)
            )
            date.text = dateText
            date.visibility = View.VISIBLE
        } else {
            date.visibility = View.GONE
        }

        contentView.findViewById<TextView>(R.id.popupCloseText).paintFlags = Paint.UNDERLINE_TEXT_FLAG

        // The popup fills the screen and is focusable. Its reference replaces the previous one in
        // popupWindow.
        this.popupWindow = PopupWindow(
            contentView,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
            true
        ).apply {
            this.showAtLocation(view, Gravity.CENTER, 0, 0)
        }
        // Resets any scroll offset of the content so the popup opens at its top.
        popupWindow?.contentView?.scrollTo(0, 0)
        contentView.findViewById<LinearLayout>(R.id.popupClose).setOnClickListener {
            popupWindow?.dismiss()
        }
    }

    private fun bindShare(view: View, chunk: Chunk) {
        val share = view.findViewById<LinearLayout>(R.id.shareLayout)
        if (chunk.number == LawApplication.articleLevel) {
            share.visibility = View.VISIBLE
            val subject = getString(R.string.shareSubject) + ": " + chunk.title
            val text = chunk.body
            // Built once at bind time, so share and copy both send the same spanned text. fromHtml
            // collapses the literal's newlines and indentation, and only the br tags break lines.
            val html = Html.fromHtml(
                "$subject<br/>------------<br/><br/>\n" +
                        "                              $text<br/><br/>\n" +
                        "                              https://play.google.com/store/apps/details?id=${app.packageName}",
                Html.FROM_HTML_MODE_LEGACY
            )
            view.findViewById<ImageButton>(R.id.shareButton)
                .setOnClickListener {
                    // The text is sent as plain text, with the subject in EXTRA_SUBJECT and the
                    // spanned body in EXTRA_TEXT.
                    val intent = Intent(Intent.ACTION_SEND)
                    intent.type = "text/plain"
                    intent.putExtra(Intent.EXTRA_SUBJECT, subject)
                    intent.putExtra(Intent.EXTRA_TEXT, html)
                    // Nothing is started once the fragment has lost its activity.
                    activity?.let {
                        val intentChooser = Intent.createChooser(
                            intent,
                            getString(R.string.shareVia)
                        )

                        it.startActivity(intentChooser)
                    }
                }

            view.findViewById<ImageButton>(R.id.copyButton)
                .setOnClickListener {
                    // The copy holds the same subject, body and store link text that share sends.
                    val clipboard =
                        app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clipData = ClipData.newPlainText("", html)
                    clipboard.setPrimaryClip(clipData)
                    Toast.makeText(
                        activity,
                        getString(R.string.copied),
                        Toast.LENGTH_SHORT
                    ).show()
                }
        } else {
            share.visibility = View.GONE
        }
    }

    private fun replaceUrlSpan(strBuilder: SpannableStringBuilder, urlSpan: URLSpan) {
        // The new span reuses the old range and flags, so it covers exactly the same linked text.
        // It is set before the old one is removed.
        val start = strBuilder.getSpanStart(urlSpan)
        val end = strBuilder.getSpanEnd(urlSpan)
        val flags = strBuilder.getSpanFlags(urlSpan)

        val replacedUrlSpan = ReplacedUrlSpan(urlSpan, this)

        strBuilder.setSpan(replacedUrlSpan, start, end, flags)
        strBuilder.removeSpan(urlSpan)
    }

    private fun dismissPopup() {
        this.popupWindow?.dismiss()
    }

    private fun setHtmlText(view: TextView, text: String) {
        // Every URL span in the body is replaced, so each link opens the annex popup instead of
        // following its URL.
        val content = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
        val strBuilder = SpannableStringBuilder(content)
        val urlSpans = strBuilder.getSpans(0, content.length, URLSpan::class.java)
        for (urlSpan in urlSpans) {
            replaceUrlSpan(strBuilder, urlSpan)
        }
        view.text = strBuilder
        // Without LinkMovementMethod the TextView would not pass taps on to the spans' onClick.
        view.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the same instance across configuration changes, so its fields and headerCache
        // survive a rotation.
        setRetainInstance(true)
        // Throws when the fragment has no activity or the application is not a LawApplication.
        app = this.activity?.application as LawApplication
        val args = arguments
        // Without arguments, all three fields stay 0, and getChunk is then asked for id 0.
        if (args != null) {
            argId = args.getLong("arg_id", 0L)
            position = args.getInt("arg_position", 0)
            count = args.getInt("arg_count", 0)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false, because the fragment manager adds the returned view itself.
        val rootView = inflater.inflate(R.layout.diary_page, container, false)
        val headerView = View.inflate(
            context,
            R.layout.page_header,
            null
        )
        val listView = rootView.findViewById<ListView>(R.id.listView)
        // Passing false makes the header non-selectable. It still takes list position 0, which is
        // why bindList adds 1 to its scroll index.
        listView.addHeaderView(headerView, null, false)

        val chunk = app.getChunkRepository().getChunk(argId)
        // When no chunk is found, the inflated layout is returned with nothing bound.
        if (chunk != null) {
            bindList(rootView, chunk, headerView, listView)
            bindTitle(headerView, chunk)
            bindStatus(rootView, chunk)
            bindLinkButton(rootView, chunk)
            bindNote(rootView, chunk)
            bindDayLabel(rootView, chunk)
            bindNavButtons(rootView)
            bindFavorite(rootView, chunk)
            bindShare(rootView, chunk)
        }
        return rootView
    }

    /** Opens the annex that the link names ("annex://<id>") in the detail popup. */
    class ReplacedUrlSpan(private val mSpan: URLSpan, private val mFragment: DiaryPageFragment) : URLSpan(mSpan.url) {
        override fun onClick(widget: View) {
            val id = mSpan.url.substring(mSpan.url.indexOf("://") + 3).toLong()
            mFragment.app.getAnnexRepository().getPage(id)?.let { mFragment.showDetailPopup(widget, it) }
        }
    }

    /**
     * Only taps on the status text and the status button reach this listener.
     */
    fun setListener(listener: EntryListener) {
        this.listener = listener
    }

    override fun onPause() {
        // The popup is dismissed before the page pauses, so it does not stay on screen over a page
        // that is no longer active.
        dismissPopup()
        super.onPause()
    }
}
