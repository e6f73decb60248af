/*
 * Wraps a card that hosts a camera publisher's view, an optional highlight border, and a user-name
 * label that can be made editable. editEnabled remembers the lock state set by setNameLocked.
 * setBorderVisible uses it to restore editing after the border turns editing off. setPublisher
 * moves the publisher's view into this card's container.
 */
package com.evtero.connect.ui.session.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.evtero.connect.R
import com.opentok.android.Publisher
import androidx.cardview.widget.CardView
import kotlinx.android.synthetic.main.view_publisher.view.*

class PublisherView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr) {

    // Starts as false, so hiding the border leaves editing off until setNameLocked(false) is
    // called.
    private var editEnabled = false
    init {
        FrameLayout.inflate(context, R.layout.view_publisher, this)
    }

    fun setEditNameEnabled(enabled: Boolean) {
        // The edit icon is shown exactly when the field is enabled.
        edit_name.isEnabled = enabled
        edit_name.setCompoundDrawablesRelativeWithIntrinsicBounds(
            if (enabled) R.drawable.ic_edit else 0, 0, 0, 0
        )
    }

    fun setBorderVisible(visible: Boolean) {
        publisher_border.visibility = if (visible) View.VISIBLE else View.GONE
        // Showing the border always disables name editing. Hiding it restores the state chosen by
        // setNameLocked.
        setEditNameEnabled(if (!visible) editEnabled else false)
    }

    fun setNameLocked(locked: Boolean) {
        editEnabled = !locked
        setEditNameEnabled(editEnabled)
    }

    override fun setOnClickListener(listener: OnClickListener?) {
        // Clicks on the card itself are not routed; only the name field receives this listener.
        edit_name.setOnClickListener(listener)
    }

    fun setPublisher(publisher: Publisher) {
        publisher_container.removeAllViews()
        val publisherView = publisher.view
        publisherView?.apply {
            // Detach the publisher's view from any previous container first
            (parent as ViewGroup?)?.removeAllViews()
            this@PublisherView.publisher_container.addView(this)
        }
    }

    fun setUserName(userName: String) {
        edit_name.text = userName
    }
}
