/*
 * Hosts the player grid as a RecyclerView over six spans that cannot be scrolled or touched.
 * PlayerAdapter supplies the cells, and the span lookup splits each row according to how many
 * players there are.
 */
package com.evtero.connect.ui.session.views.player

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.opentok.android.Subscriber

class PlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private val adapter = PlayerAdapter()

    private val spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(i: Int): Int {
            // Span widths out of six: one player takes the full row, two get halves, and three get
            // thirds. Four form two rows of halves, five put three thirds over two halves, and six
            // form two rows of thirds; any other count falls back to one span.
            return when(adapter.getItemCount()) {
                1 -> 6
                2 -> 3
                3 -> 2
                4 -> 3
                5 -> if (i < 3) 2 else 3
                6 -> 2
                else -> 1
            }
        }
    }

    private val layoutManager = PlayerGridLayoutManager(context, 6, RecyclerView.VERTICAL, false).apply {
        setSpanSizeLookup(this@PlayerView.spanSizeLookup)
    }

    init {
        overScrollMode = RecyclerView.OVER_SCROLL_NEVER
        requestDisallowInterceptTouchEvent(true)
        // Without an animator, list changes apply at once.
        itemAnimator = null

        setAdapter(this@PlayerView.adapter)
        setLayoutManager(this@PlayerView.layoutManager)
    }

    fun setItems(subscribers: List<Subscriber>) {
        adapter.updateItems(subscribers)
    }

    /**
     * Returning false means the grid never consumes a touch, so the event is offered to other
     * views.
     */
    override fun onTouchEvent(e: MotionEvent?): Boolean {
        return false
    }

    class PlayerGridLayoutManager(
        context: Context,
        spanCount: Int,
        orientation: Int,
        reverseLayout: Boolean
    ) : GridLayoutManager(context, spanCount, orientation, reverseLayout) {
        override fun canScrollHorizontally(): Boolean {
            return false
        }

        override fun canScrollVertically(): Boolean {
            return false
        }
    }
}
