package wheel

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Adapter of a [RecyclerWheelView]: the row at the wheel's centre is the selected one. Subclasses
 * give the rows and bind the selected row and the other rows each their own way; the wheel reports
 * each newly centred row through [onItemSelected].
 */
abstract class BaseWheelAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var selectedPosition = -1

    abstract fun getRealItemCount(): Int

    abstract fun onItemSelected(position: Int)

    abstract fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder

    abstract fun onBindSelectedViewHolder(holder: RecyclerView.ViewHolder, position: Int)

    abstract fun onBindNormalViewHolder(holder: RecyclerView.ViewHolder, position: Int)

    /** Called by the wheel when the row at [position] reaches its centre. */
    internal fun select(position: Int) {
        if (position == selectedPosition || position !in 0 until getRealItemCount()) return
        selectedPosition = position
        notifyItemRangeChanged(0, getRealItemCount())
        onItemSelected(position)
    }

    override fun getItemCount(): Int = getRealItemCount()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        onCreateViewHolder(parent)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (position == selectedPosition) {
            onBindSelectedViewHolder(holder, position)
        } else {
            onBindNormalViewHolder(holder, position)
        }
    }
}
