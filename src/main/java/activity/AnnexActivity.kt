/*
 * Lists the annexes of the current type in a ListView through a TextListAdapter. On each start it
 * rebuilds the list, sets up navigation and restores the scroll position from getSelection.
 */
package activity

import android.os.Bundle
import adapters.TextListAdapter
import adapters.annexesOfCurrentType
import app.R
import databinding.AnnexBinding

class AnnexActivity : BaseActivity() {

    private lateinit var binding: AnnexBinding

    /**
     * Created in setupList during onStart; as the property is lateinit, refreshAdapter throws if
     * it runs before that.
     */
    private lateinit var adapter: TextListAdapter

    override fun setupViews() {
        refreshAdapter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        binding = AnnexBinding.inflate(layoutInflater)
        setContentView(binding.root)
        super.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        setupList()
        setupNavigation()
        scrollToSelection()
    }

    private fun setupList() {
        // list of annexes
        val annexes = annexesOfCurrentType(getLawApp())
        adapter = TextListAdapter(this, R.layout.list_item, annexes)
        binding.list.adapter = adapter
        // scroll to last position
        if (binding.list.count > getSelection() && getSelection() > 0) {
            binding.list.setSelection(getSelection())
        }

    }

    private fun scrollToSelection() {
        // scroll to last position (or top)
        if (binding.list.count > getSelection() && getSelection() > 0) {
            binding.list.setSelection(getSelection())
        }
        else {
            binding.list.setSelection(0)
            binding.list.setSelectionAfterHeaderView()
        }
    }

    fun refreshAdapter() {
        adapter.refresh()
    }

    companion object {
        private val TAG = AnnexActivity::class.java.simpleName
    }
}
