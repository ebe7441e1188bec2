/*
 * Pages through the annex list read once at construction, one AnnexFragment per annex, given its
 * id, position and the total count.
 */
package adapters

import activity.BaseActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import annex.view.AnnexFragment
import app.chunk.Page
import app.LawApplication

/** Pages of the annexes of the current type, opening at the one in LawApplication.pagerAnnexId. */
class AnnexPagerAdapter(activity: BaseActivity) : FragmentStateAdapter(activity) {

    private val annexes = annexesOfCurrentType(activity.getLawApp())

    /**
     * An id not in the list gives -1 from indexOfFirst, which is raised to 0, so the pager opens
     * at the first annex.
     */
    fun getCurrentPosition() = annexes.indexOfFirst { it.id == LawApplication.pagerAnnexId }.coerceAtLeast(0)

    fun getAnnex(position: Int) = annexes.getOrNull(position)

    fun getPosition(page: Page?) = annexes.indexOfFirst { it.id == page?.id }

    override fun getItemCount() = annexes.size

    override fun createFragment(position: Int) = AnnexFragment.newInstance(annexes[position].id, position, annexes.size)
}
