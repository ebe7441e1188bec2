/*
 * Binds one chunk into a list row's title, number, body and delta views, and opens the pager
 * screen when the row is tapped. The number view's header comes from an ancestor chunk, found by
 * rounding the chunk's id down to a level span. Ancestors are kept in a companion-level map that
 * every holder shares for the life of the process, so rows under the same parent skip the
 * repository.
 */
package adapters

import activity.PagerActivity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.chunk.Chunk
import app.LawApplication
import app.R

open class ChunkViewHolder(
    activity: FragmentActivity,
    view: View,
    chunk: Chunk
) {
    companion object {
        private var cache: MutableMap<Long, Chunk> = mutableMapOf()
        /**
         * Stores the chunk id in a static field on LawApplication before starting PagerActivity,
         * so the pager must read it from there. FLAG_ACTIVITY_CLEAR_TOP reuses an existing pager
         * by clearing the activities above it.
         */
        private fun openChunk(chunk: Chunk, activity: FragmentActivity, v: View) {
            LawApplication.pagerChunkId = chunk.id
            val intent = Intent(activity, PagerActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            activity.startActivity(intent)
        }

        /**
         * Rounds the id down to a multiple of the span for the level above the chunk; span 1000
         * and id 12345 give 12000. Returns the cached entry for that key, or an empty Chunk when
         * nothing is cached there after the parent lookup.
         */
        fun getAlignedChunk(chunk: Chunk, app: LawApplication): Chunk {
            val size = LawApplication.getLevelSpan(chunk.number - 1)
            val alignedId = (chunk.id / size) * size

            if (!cache.containsKey(alignedId)) {
                val alignedChunk = app.getChunkRepository().getParentChunk(chunk)
                if (alignedChunk != null) {
                    cache.put(alignedChunk.id, alignedChunk)
                }
            }

            return cache.get(alignedId) ?: Chunk()
        }

        /**
         * Uses the same rounding with the level-1 span, but loads by the rounded id directly.
         * Returns null and caches nothing when no chunk has that id.
         */
        protected fun fetchAlignedChunk(chunk: Chunk, app: LawApplication): Chunk? {
            val size = LawApplication.getLevelSpan(1)
            val id = (chunk.id / size) * size

            if (!cache.containsKey(id)) {
                val loadedChunk = app.getChunkRepository().getChunk(id)
                if (loadedChunk == null) {
                    return null
                }
                cache.put(id, loadedChunk)
            }

            return cache.get(id)
        }
    }

    val titleView: TextView = view.findViewById(R.id.chunkTitle)
    val bodyView: TextView = view.findViewById(R.id.chunkBody)
    val numberView: TextView = view.findViewById(R.id.chunkNumber)
    val deltaView: TextView = view.findViewById(R.id.chunkDelta)
    val app: LawApplication = (activity.applicationContext as LawApplication)

    init {
        when {
            // && binds tighter than ||, so search results always show a header, while the main
            // list shows one only where hasHeader allows.
            activity.javaClass.simpleName == "MainActivity" && LawApplication.hasHeader(chunk.number) || activity.javaClass.simpleName == "SearchActivity" -> {
                numberView.visibility = View.VISIBLE
                numberView.text = buildHeader(chunk)
                numberView.textSize = app.listSubTitleSizeValues[app.fontSizeIndex].toFloat()
            }
            else -> numberView.visibility = View.GONE
        }
        titleView.textSize = app.listTitleSizeValues[app.fontSizeIndex].toFloat()
        titleView.text = chunk.title

        // Body and delta appear only below LawApplication.articleLevel, and only when non-empty.
        if (chunk.number < LawApplication.articleLevel && chunk.body.isNotEmpty()) {
            bodyView.visibility = View.VISIBLE
            bodyView.textSize = app.listTextSizeValues[app.fontSizeIndex].toFloat()
            bodyView.text = chunk.body
        } else {
            bodyView.visibility = View.GONE
        }

        if (chunk.number < LawApplication.articleLevel && chunk.delta.isNotEmpty()) {
            deltaView.visibility = View.VISIBLE
            deltaView.textSize = app.listSubTitleSizeValues[app.fontSizeIndex].toFloat()
            deltaView.text = "${activity.getString(R.string.deltaPrefix)} ${chunk.delta}"
        } else {
            deltaView.visibility = View.GONE
        }

        view.setOnClickListener { v ->
            openChunk(chunk, activity, v)
        }
    }

    fun buildHeader(chunk: Chunk): String {
        val aligned = getAlignedChunk(chunk, app)
        var header = aligned.title

        // The part title is prepended only on article-level rows, and only when it differs from
        // the parent's title.
        if (LawApplication.showPartTitle && chunk.number == LawApplication.articleLevel) {
            val alignedLevel1 = fetchAlignedChunk(chunk, app)
            if (alignedLevel1 != null && header != alignedLevel1.title) {
                header = "${alignedLevel1.title}\n$header".trim()
            }
        }

        return header
    }
}
