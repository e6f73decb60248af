/*
 * Compares two subscriber lists for the player grid, matching items by stream id.
 */
package com.evtero.connect.ui.session.views.player

import android.os.Bundle

import androidx.recyclerview.widget.DiffUtil

import com.opentok.android.Subscriber

class PlayerDiffCallback(
    private val oldList: List<Subscriber>,
    private val newList: List<Subscriber>
): DiffUtil.Callback() {

    override fun getNewListSize(): Int {
        return newList.size
    }

    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]

        return oldItem.stream?.streamId == newItem.stream.streamId
    }

    // Kept items are always rebound through the payload path
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return false
    }

    /**
     * A non-null payload for every kept item makes PlayerAdapter take its payload bind, which only
     * recomputes cell height instead of re-attaching the video view.
     */
    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any {
        return Bundle()
    }
}
