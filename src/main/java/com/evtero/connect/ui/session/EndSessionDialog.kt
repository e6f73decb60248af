/*
 * Confirmation dialog for ending a session, which reports the positive choice to its host activity
 * through a callback interface. The callback is bound in onAttach only when the context implements
 * it and is cleared in onDetach, so the button handler calls it null-safely.
 */
package com.evtero.connect.ui.session

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import com.evtero.connect.R

class EndSessionDialog : DialogFragment() {
    private var callback: Callback? = null

    interface Callback {
        fun onEndSession()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_end_session, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.CustomDialog)
    }

    override fun onDetach() {
        super.onDetach()
        // Dropping the reference keeps the dialog from holding on to a detached activity.
        callback = null
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<Button>(R.id.dialog_negative).setOnClickListener { dismiss() }
        requireView().findViewById<Button>(R.id.dialog_positive).setOnClickListener {
            // When the host does not implement Callback, this press just closes the dialog.
            callback?.onEndSession()
            dismiss()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Callback) {
            callback = context
        }
    }
}
