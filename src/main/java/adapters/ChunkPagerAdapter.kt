package adapters

import activity.PagerActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import annex.view.DiaryPageFragment
import app.chunk.Chunk
import app.LawApplication

/** Pages of the chunks around the one in LawApplication.pagerChunkId, as loadChunkPage selects them. */
class ChunkPagerAdapter(private val activity: PagerActivity) : FragmentStateAdapter(activity) {

    private val repository = activity.getLawApp().getChunkRepository()

    private val chunks: List<Chunk> =
        repository.getChunk(LawApplication.pagerChunkId)?.let { repository.getChunksInRange(it) } ?: listOf()

    fun getCurrentPosition() = chunks.indexOfFirst { it.id == LawApplication.pagerChunkId }.coerceAtLeast(0)

    fun getChunk(position: Int) = chunks.getOrNull(position)

    /** The chunk's row in the list that the reader returns to: the search results or the contents. */
    fun getPosition(chunk: Chunk): Int {
        val list = if (LawApplication.currentId == 200) repository.searchChunks(LawApplication.searchQuery)
                   else repository.getChunksByNumber(LawApplication.currentId, true)
        return list.indexOfFirst { it.id == chunk.id }
    }

    override fun getItemCount() = chunks.size

    override fun createFragment(position: Int) =
        DiaryPageFragment.newInstance(chunks[position].id, position, chunks.size).apply {
            setListener(object : DiaryPageFragment.EntryListener {
                override fun onAction(chunk: Chunk) = this@ChunkPagerAdapter.activity.openChunk(chunk)
            })
        }
}
