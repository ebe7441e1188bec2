/*
 * Searches the chunk repository through a SearchView and lists the matching chunks in a ListView
 * through an EntryAdapter. The current query is held in LawApplication.searchQuery. Both the
 * SearchView listeners and incoming ACTION_SEARCH intents write to it before the results reload.
 * onCreate must find the SearchView before onStart calls setupSearchView. On every start,
 * setupSearchView builds a new adapter and listener and replays any stored query, so the results
 * come back when the activity is shown again.
 */
package activity

import adapters.EntryAdapter
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ListView
import androidx.appcompat.widget.SearchView
import app.LawApplication
import app.R
import databinding.SearchBinding

open class SearchActivity : BaseActivity() {
    private lateinit var searchView: SearchView
    lateinit var adapter: EntryAdapter
    private lateinit var childListView: ListView
    private lateinit var binding: SearchBinding

    /**
     * Only ACTION_SEARCH intents with a non-empty query are used. A query equal to the stored
     * LawApplication.searchQuery is ignored, so the view is not reset to the same text.
     */
    private fun handleSearchIntent(intent: Intent) {
        if (Intent.ACTION_SEARCH == intent.action) {
            val query = intent.getStringExtra(SearchManager.QUERY)
            if (query!=null && query.isNotEmpty()) {
                if (query != LawApplication.searchQuery) {
                    searchView.setQuery(query, false)
                    LawApplication.searchQuery = query
                }
            }
        }
    }

    private fun setupSearchView() {
        searchView.setIconifiedByDefault(false)
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        val searchableInfo = searchManager.getSearchableInfo(componentName)
        searchView.setSearchableInfo(searchableInfo)
        childListView = findViewById<ListView>(R.id.list_search)
        val myDataset: MutableList<Any> = ArrayList()
        adapter = EntryAdapter(this, R.layout.row_search, myDataset)
        childListView.setAdapter(adapter)

        // Both callbacks store the shared query and refresh the results. They then return false,
        // which leaves SearchView to carry out its own default handling.
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(text: String): Boolean {
                LawApplication.searchQuery = searchView.query.toString()
                updateResults()
                return false
            }

            override fun onQueryTextChange(text: String): Boolean {
                LawApplication.searchQuery = searchView.query.toString()
                updateResults()
                return false
            }
        })

        // The second argument true submits the stored query, so the listener above reloads the
        // results and an earlier search reappears on each start.
        if (LawApplication.searchQuery.isNotEmpty()) {
            searchView.setQuery(LawApplication.searchQuery, true)
        }
    }

    open fun updateResults() {
        // Get results for the current query
        val app = getBaseApp()
        val listChunks = app.getChunkRepository().searchChunks(LawApplication.searchQuery)
        adapter.updateItems(listChunks)
        // The saved selection is restored only when the list has more rows than that index. With 3
        // rows and a selection of 5, the list stays where it is.
        if (childListView.count > getSelection()) childListView.setSelection(getSelection())
    }

    override fun updateTextSize() {
        // A text size change is handled by reloading the results through updateResults.
        updateResults()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        binding = SearchBinding.inflate(layoutInflater)
        setContentView(binding.root)
        super.onCreate(savedInstanceState)
        LawApplication.currentId = 200
        searchView = findViewById<SearchView>(R.id.search_view_main)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleSearchIntent(intent)
    }

    companion object {
        private val TAG: String = SearchActivity::class.java.simpleName
    }

    override fun onStart() {
        super.onStart()
        setupSearchView()
    }
}
