/*
 * A pager page that shows one annex record. newInstance stores the record id, the page position
 * and the page count in the arguments bundle, and onCreate reads them back. onCreateView then
 * loads the record from the application's annex repository and fills the title, body and date. The
 * header and a button open AnnexActivity with the page position. The previous and next buttons
 * move the host AnnexPagerActivity's pager. onCreate must run before onCreateView, because that is
 * where app and the arguments are set.
 */
package annex.view

import activity.AnnexActivity
import activity.AnnexPagerActivity
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.BaseApp
import app.R
import app.LawApplication

/**
 * *******************************************************************************************************************
 * Анекс / продолжение
 *
 * @property app Контекст приложения.
 * @property itemId id записи.
 */
open class AnnexFragment : Fragment() {

    // Контекст приложения
    private lateinit var app: BaseApp
    // id записи
    private var itemId: Long = 0L
    /**
     * Zero-based index of this page in the pager, and the total number of pages; both stay 0 when
     * an argument is missing.
     */
    private var position: Int = 0
    private var count: Int = 0

    /**
     * *******************************************************************************************************************
     * Открываем соответствующий основному тексту анекс. Передаём позицию записи
     *
     */
    private fun openAnnex() {
        val i = Intent(activity, AnnexActivity::class.java)
        // With FLAG_ACTIVITY_CLEAR_TOP, an AnnexActivity already on the back stack is reused and
        // the activities above it are closed.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        i.putExtra("arg_position", position)
        startActivity(i)
    }

    /**
     *******************************************************************************************************************
     * Переход по страницам
     *
     * @param page Номер страницы
     */
    private fun showPage(page: Int) {
        // This cast means the fragment works only inside AnnexPagerActivity; any other host makes
        // it throw.
        with(activity as AnnexPagerActivity) {
            itemPager.currentItem = page
        }
    }

    /**
     * *******************************************************************************************************************
     * Элементы управления
     *
     * @param root View страницы
     */
    private fun setupNavigation(root: View) {
        val previous: ImageButton = root.findViewById(R.id.previous_recorded)
        // The first page hides the previous button, so the pager is never asked for index -1.
        if (position == 0) previous.visibility = View.GONE
        else previous.setOnClickListener { showPage(position - 1) }
        val next: ImageButton = root.findViewById(R.id.next_recorded)
        // The last page hides the next button: with count 5 it is hidden at position 4. With count
        // 0, count - 1 is -1, so the button stays visible.
        if (position == count - 1) next.visibility = View.GONE
        else next.setOnClickListener { showPage(position + 1) }
    }

    /**
     * *******************************************************************************************************************
     * Заголовки
     *
     * @param root Вью страницы
     */
    private fun setupHeader(root: View) {
        val textView: TextView = root.findViewById(R.id.page_header)
        textView.textSize = app.bodyTextSize
        textView.visibility = View.VISIBLE
        // Assigning paintFlags replaces every flag with the underline flag alone, rather than
        // adding it.
        textView.paintFlags = Paint.UNDERLINE_TEXT_FLAG
        // The header text depends on LawApplication.currentId: 8 gives menu_index, 9 gives
        // menu_article, and any other value keeps the layout's text.
        if (LawApplication.currentId == 8) textView.text = resources.getString(R.string.menu_index)
        else if (LawApplication.currentId == 9) textView.text = resources.getString(R.string.menu_article)
        textView.setOnClickListener { openAnnex() }
        val buttonToAnnex: ImageButton = root.findViewById(R.id.tr_to_text)
        buttonToAnnex.setOnClickListener { openAnnex() }
    }

    /**
     * *******************************************************************************************************************
     * onCreate
     *
     * @param savedInstanceState Bundle
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // This needs an attached activity whose application is a BaseApp, because the cast to a
        // non-null BaseApp throws otherwise.
        app = activity?.application as BaseApp
        arguments?.let {
            itemId = it.getLong("arg_id", 0)
            position = it.getInt("arg_position", 0)
            count = it.getInt("arg_count", 0)
        }
    }

    /**
     * *******************************************************************************************************************
     * onCreateView
     *
     * @param inflater LayoutInflater
     * @param container ViewGroup
     * @param savedInstanceState Bundle
     * @return View
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val root = inflater.inflate(R.layout.fragment_page, container, false)
        // Передаем Id в репозиторий, получаем запись
        val item = app.getAnnexRepository().getPage(itemId)
        // When the repository has no record for itemId, the inflated layout is returned unfilled
        // and without listeners.
        if (item != null) {
            setupHeader(root) // Кнопка возврата в основной текст
            setupNavigation(root) // Кнопки перехода по страницам
            // Заголовок
            val title = root.findViewById<TextView>(R.id.page_title)
            title.textSize = app.titleSize
            title.text = item.title
            // Содержание
            val body = root.findViewById<TextView>(R.id.page_body)
            // An empty body hides its view, so no blank gap is left.
            if (item.body.isNotEmpty()) {
                body.text = item.body
                body.textSize = app.bodyTextSize
                body.visibility = View.VISIBLE
            } else body.visibility = View.GONE
            // Дата записи
            val date = root.findViewById<TextView>(R.id.page_date)
            val s = item.createDate.toString()
            if (s.isNotEmpty()) {
                // Expects createDate to have at least eight digits read as year, month, day; 12345678
                // is shown as "78.56.1234", and shorter values throw.
                date.text = String.format("%s.%s.%s", s.subSequence(6, 8), s.subSequence(4, 6), s.subSequence(0, 4))
                date.textSize = app.subTitleSize
                date.visibility = View.VISIBLE
            } else date.visibility = View.GONE
            // Комментарий
            val comment = root.findViewById<TextView>(R.id.page_comment)
            // The comment view is hidden on every page.
            comment.visibility = View.GONE
        } // if
        return root
    } // fun

    companion object {
        @Suppress("unused")
        private val TAG = AnnexFragment::class.java.simpleName
        /**
         * The bundle keys here must match the ones read in onCreate. Because the values travel as
         * arguments, they are restored when the system recreates the fragment.
         */
        fun newInstance(id: Long, position: Int, count: Int): AnnexFragment {
            val fragment = AnnexFragment()
            val bundle = Bundle()
            bundle.putLong("arg_id", id)
            bundle.putInt("arg_position", position)
            bundle.putInt("arg_count", count)
            fragment.arguments = bundle
            return fragment
        }
    }

} // class AnnexFragment
