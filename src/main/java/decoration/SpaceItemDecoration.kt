package decoration

import android.content.res.Resources
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Even spacing for lists and grids: [space] is in dp, and each item gets half of it on every
 * side, so two neighbours end up [space] apart (8f at density 3.0 gives 12 px per side).
 */
class SpaceItemDecoration(private val space: Float) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val half = (space * Resources.getSystem().displayMetrics.density / 2).toInt()
        outRect.set(half, half, half, half)
    }
}
