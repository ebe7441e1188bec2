/*
 * Shows the current menu's chunks in a plain ListView fed by a CursorAdapter over
 * getLawApp().queryChunks(), each row bound through ChunkViewHolder. setupViews sets the title,
 * swaps in a fresh cursor and scrolls to the position extra; BaseActivity calls it again when the
 * text size changes.
 */
package activity

import adapters.ChunkViewHolder
import android.content.Context
import android.database.Cursor
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.CursorAdapter
import android.widget.ListView
import app.LawApplication
import app.R

/** The contents list of the current menu (LawApplication.currentId). */
class MainActivity : BaseActivity() {

    lateinit var listView: ListView

    private val adapter by lazy {
        object : CursorAdapter(this, null, 0) {
            override fun newView(context: Context, cursor: Cursor, parent: ViewGroup): View =
                layoutInflater.inflate(R.layout.entry_item, parent, false)

            override fun bindView(view: View, context: Context, cursor: Cursor) {
                ChunkViewHolder(this@MainActivity, view, getLawApp().getChunkRepository().readChunk(cursor))
            }
        }
    }

    override fun setupViews() {
        title = getString(resources.getIdentifier(LawApplication.menuTitles[LawApplication.currentId], "string", packageName))
        adapter.changeCursor(getLawApp().queryChunks())
        listView.adapter = adapter
        if (listView.count > getSelection()) listView.setSelection(getSelection())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        listView = ListView(this)
        // The list is set as content before super.onCreate because BaseActivity.onCreate looks up
        // the drawer layout that this setContentView inflates.
        setContentView(listView)
        super.onCreate(savedInstanceState)
        setupViews()
    }

    override fun onDestroy() {
        // changeCursor closes the old cursor, so passing null releases the last one.
        adapter.changeCursor(null)
        super.onDestroy()
    }
}
