/*
 * Pages through annexes with a ViewPager2, recording the annex on screen in
 * LawApplication.pagerAnnexId from the page-change callback. onBackPressed reads that ID to reopen
 * the annex list at the matching position. onCreate assigns itemPager before setupPager, which
 * uses it.
 */
package activity

import android.content.Intent
import android.os.Bundle
import androidx.core.view.GravityCompat
import androidx.viewpager2.widget.ViewPager2
import adapters.AnnexPagerAdapter
import app.R
import databinding.PagerBinding
import app.chunk.Page
import app.LawApplication

class AnnexPagerActivity : BaseActivity() {

    private lateinit var pagerAdapter: AnnexPagerAdapter
    private lateinit var binding: PagerBinding

    /**
     * Assigned in onCreate from the layout's pager view.
     */
    lateinit var itemPager: ViewPager2

    override fun setupViews() {
        setupPager()
    }

    override fun onBackPressed() {
        // Back closes an open drawer first. Otherwise it returns to the annex list at the annex in
        // pagerAnnexId. If no annex matches, back does nothing.
        if (getDrawer().isDrawerOpen(GravityCompat.START)) {
            getDrawer().closeDrawer(GravityCompat.START)
        } else {
            val currentAnnex: Page? = getLawApp().getAnnexRepository().getPage(LawApplication.pagerAnnexId)
            if (currentAnnex != null) openAnnex(currentAnnex)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        binding = PagerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        super.onCreate(savedInstanceState)
        itemPager = findViewById(R.id.pager)
        setupPager()
        setupNavigation()
    }

    private fun setupPager() {
        // Each call builds a fresh adapter; both onCreate and setupViews reach here.
        pagerAdapter = AnnexPagerAdapter(this)
        itemPager.adapter = pagerAdapter
        // The one-argument setCurrentItem smooth-scrolls to the adapter's starting position.
        itemPager.setCurrentItem(pagerAdapter.getCurrentPosition())
        itemPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                val item: Page? = pagerAdapter.getAnnex(position)
                if (item != null) {
                    // pagerAnnexId tracks the annex on screen; onBackPressed reads it.
                    LawApplication.pagerAnnexId = item.id
                }
            }
        })
    }

    private fun openAnnex(item: Page?) {
        // Starting from the application context rather than the activity requires
        // FLAG_ACTIVITY_NEW_TASK. The annex's adapter position goes along as arg_position.
        val intent = Intent(applicationContext, AnnexActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("arg_position", pagerAdapter.getPosition(item))
        startActivity(intent)
    }

    companion object {
        private val TAG = AnnexPagerActivity::class.java.simpleName
    }
}
