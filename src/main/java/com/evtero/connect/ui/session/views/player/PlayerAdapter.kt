/*
 * Shows up to six video subscribers in a grid, one subscriber view per cell. updateItems caps and
 * diffs the list, then dispatches the changes. New cells are bound by bindSubscriber, which sizes
 * the cell and moves the video view into it, while kept cells get a payload and only recompute
 * their height. Cell height depends on the item count, so the list is replaced before dispatch.
 */
package com.evtero.connect.ui.session.views.player

import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.opentok.android.Subscriber

class PlayerAdapter : RecyclerView.Adapter<PlayerAdapter.PlayerViewHolder>() {
    private var items: List<Subscriber> = emptyList()

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlayerViewHolder {
        return createViewHolder(parent)
    }

    override fun onBindViewHolder(holder: PlayerViewHolder, position: Int) {
        bindHolder(holder, position)
    }

    override fun onBindViewHolder(holder: PlayerViewHolder, position: Int, payloads: MutableList<Any>) {
        bindHolderWithPayloads(holder, position, payloads)
    }

    override fun onViewRecycled(holder: PlayerViewHolder) {
        recycleHolder(holder)
    }

    private fun createViewHolder(parent: ViewGroup): PlayerViewHolder {
        val layout = FrameLayout(parent.context)
        layout.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // The parent's height at creation is the base for every later height calculation in this
        // holder.
        return PlayerViewHolder(layout, parent.height)
    }

    private fun bindHolder(holder: PlayerViewHolder, position: Int) {
        val current = items[position]
        holder.bindSubscriber(current)
    }

    private fun bindHolderWithPayloads(
        holder: PlayerViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        when {
            // With no payload this is a full bind through the two-argument onBindViewHolder; with
            // a payload the cell is only resized.
            payloads.isEmpty() -> super.onBindViewHolder(holder, position, payloads)
            else -> holder.updateHeight()
        }
    }

    private fun recycleHolder(holder: PlayerViewHolder) {
        super.onViewRecycled(holder)
        // Detaches the video view so another cell can take it.
        holder.clearViews()
    }

    fun updateItems(newItems: List<Subscriber>) {
        // The grid shows at most six players
        val list = newItems.take(6)
        val result = DiffUtil.calculateDiff(PlayerDiffCallback(items, list), true)
        items = list
        result.dispatchUpdatesTo(this)
    }

    inner class PlayerViewHolder(
        private val frameLayout: FrameLayout,
        private val parentHeight: Int
    ) : RecyclerView.ViewHolder(frameLayout) {

        fun clearViews() {
            frameLayout.removeAllViews()
        }

        fun updateHeight() {
            val count = this@PlayerAdapter.getItemCount()
            // More than three players are laid out in two rows
            val calculatedHeight = when {
                // Example: parentHeight 1000 and four players gives 500-high cells in two rows;
                // three players keep 1000 in one row.
                count > 3 -> parentHeight / 2
                else -> parentHeight
            }

            frameLayout.layoutParams.let {
                if (it.height != calculatedHeight) {
                    it.height = calculatedHeight
                    frameLayout.layoutParams = it
                }
            }
        }

        fun bindSubscriber(subscriber: Subscriber) {
            updateHeight()

            subscriber.view?.apply {
                // A view can have only one parent, so it is removed from its current parent before
                // being added here; removeAllViews also empties that parent of any other children.
                parent?.run {
                    (this as ViewGroup).removeAllViews()
                }
                clearViews()
                frameLayout.addView(this)
            }
        }
    }
}
