package wheel

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * A vertical wheel of rows: scrolling settles a row at the centre, and the row nearest the centre
 * is the selected one (the first row once the data arrive). The layout gives the padding that lets
 * the first and last rows reach the centre (with clipToPadding off).
 */
class RecyclerWheelView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {
    private var wheelAdapter: BaseWheelAdapter? = null

    init {
        layoutManager = LinearLayoutManager(context)
        LinearSnapHelper().attachToRecyclerView(this)
    }

    fun setRecyclerWheelViewAdapter(adapter: BaseWheelAdapter) {
        wheelAdapter = adapter
        setAdapter(adapter)
    }

    override fun onScrolled(dx: Int, dy: Int) {
        super.onScrolled(dx, dy)
        val centre = height / 2
        val child = (0 until childCount).map { getChildAt(it) }
            .minByOrNull { abs((it.top + it.bottom) / 2 - centre) } ?: return
        val position = getChildAdapterPosition(child)
        // Called after layouts too, when the rows may not change: the selection is applied next.
        if (position != NO_POSITION) post { wheelAdapter?.select(position) }
    }
}
