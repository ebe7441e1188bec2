/*
 * Backs a ListView with a replaceable list whose items are cast to Chunk for their ids and for
 * binding.
 */
package adapters

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import androidx.fragment.app.FragmentActivity
import app.chunk.Chunk

/** Rows of chunks, each bound by ChunkViewHolder. */
open class EntryAdapter(private val activity: FragmentActivity, private val layout: Int, private var items: List<Any>) :
    BaseAdapter() {

    /**
     * Returns -1 when no chunk has the id.
     */
    fun getPositionById(id: Long) = items.indexOfFirst { (it as Chunk).id == id }

    fun updateItems(list: List<Any>) {
        // notifyDataSetChanged makes the list ask for its count and rows again.
        items = list
        notifyDataSetChanged()
    }

    override fun getCount() = items.size

    override fun getItem(position: Int) = items[position]

    override fun getItemId(position: Int) = (items[position] as Chunk).id

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row keeps its views, and a new ChunkViewHolder binds this position's chunk
        // onto them.
        val view = convertView ?: activity.layoutInflater.inflate(layout, parent, false)
        ChunkViewHolder(activity, view, items[position] as Chunk)
        return view
    }
}
