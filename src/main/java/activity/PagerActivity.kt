/*
 * Pages through chunks with a ViewPager2 and decides which screen to go to when leaving. The
 * page-change callback keeps LawApplication.pagerChunkId on the chunk shown. onBackPressed looks
 * that chunk up and hands it to openChunk. openChunk opens the search screen, a parent chunk's
 * pager or the main screen, depending on LawApplication.currentId and pageMap.
 */
package activity

import android.content.Intent
import android.os.BaseBundle
import android.os.Bundle
import androidx.core.view.GravityCompat
import androidx.viewpager2.widget.ViewPager2
import adapters.ChunkPagerAdapter
import app.R
import databinding.PagerBinding
import app.chunk.Chunk
import app.LawApplication

class PagerActivity : BaseActivity() {

    private lateinit var pagerAdapter: ChunkPagerAdapter
    private lateinit var binding: PagerBinding

    var chunkId: Long = 0L

    lateinit var itemPager: ViewPager2

    override fun setupViews() {
        setupPager()
    }

    override fun onBackPressed() {
        // Back closes an open drawer first. Otherwise it routes through openChunk for the chunk in
        // pagerChunkId. If no chunk matches, back does nothing.
        if (getDrawer().isDrawerOpen(GravityCompat.START)) {
            getDrawer().closeDrawer(GravityCompat.START)
        } else {
            val currentChunk: Chunk? = getLawApp().getChunkRepository().getChunk(LawApplication.pagerChunkId)
            if (currentChunk != null) openChunk(currentChunk)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        binding = PagerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        super.onCreate(savedInstanceState)
        itemPager = findViewById(R.id.pager)
        // chunk child
        val bundle: BaseBundle? = extras
        if (bundle != null) {
            // Without extras or without the key, chunkId stays 0.
            chunkId = bundle.getLong("arg_child_id", 0L)
        }
        // setup pager
        setupPager()
        // set navigation drawer
        setupNavigation()
    }

    private fun setupPager() {
        pagerAdapter = ChunkPagerAdapter(this)
        itemPager.adapter = pagerAdapter
        // Passing false jumps to the starting page without a scroll animation.
        itemPager.setCurrentItem(pagerAdapter.getCurrentPosition(), false)
        itemPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                val chunk: Chunk? = pagerAdapter.getChunk(position)
                if (chunk != null) {
                    // pagerChunkId tracks the chunk on screen; onBackPressed reads it.
                    LawApplication.pagerChunkId = chunk.id
                }
            }
        })
    }

    fun openChunk(chunk: Chunk) {
        // For currentId 1 or 4, and whenever pageMap holds chunk.number for currentId, control
        // skips to the main-screen launch below.
        if (LawApplication.currentId != 1 && LawApplication.currentId != 4) {
            val currentChunkNumber = LawApplication.pageMap[LawApplication.currentId]
            // With currentId 7 and pageMap[7] = 3, chunk.number 3 goes to MainActivity, while
            // chunk.number 5 goes on to the search and parent checks.
            if (currentChunkNumber == null || chunk.number.toLong() != currentChunkNumber) {
                if (LawApplication.currentId == 200) {
                    LawApplication.pagerChunkId = 0
                    val intent = Intent(this, SearchActivity::class.java)
                    intent.putExtra("arg_position", pagerAdapter.getPosition(chunk))
                    // FLAG_ACTIVITY_CLEAR_TOP finishes activities above an existing instance of
                    // the target in the task, so that instance is reused rather than a new copy
                    // being stacked.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                    return
                }
                if (chunk.id > 0) {
                    val parent: Chunk? = getLawApp().getChunkRepository().getParentChunk(chunk)
                    // A chunk with a positive ID whose parent also has a positive ID reopens this
                    // pager with the chunk as arg_child_id, after pagerChunkId is set to the
                    // parent's ID. Any other chunk falls through to the main screen.
                    if (parent != null && parent.id > 0) {
                        // return for parent item pager
                        LawApplication.pagerChunkId = parent.id
                        // open parent item pager
                        val intent = Intent(applicationContext, PagerActivity::class.java)
                        intent.putExtra("arg_child_id", chunk.id)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(intent)
                        return
                    }
                }
            }
        }
        LawApplication.pagerChunkId = 0
        val intent = Intent(applicationContext, MainActivity::class.java)
        intent.putExtra("arg_position", pagerAdapter.getPosition(chunk))
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }

    companion object {
        private val TAG = PagerActivity::class.java.simpleName
    }
}
