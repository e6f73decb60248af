/*
 * Shows a dialog prefilled with the name from its navigation arguments and passes the submitted
 * text to its host. The host becomes the callback in onAttach only when it implements Callback,
 * and it is dropped in onDetach. Without such a host, either button only dismisses the dialog.
 */
package com.evtero.connect.ui.session.stream

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.navArgs
import com.evtero.connect.R

/**
 * Edits the name shown on the guest's stream; the activity gets the new name through Callback.
 */
class EditUserNameDialog : DialogFragment() {
    private val args: EditUserNameDialogArgs by navArgs()
    private var callback: Callback? = null

    interface Callback {
        fun onUserNameSubmitted(userName: String)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_edit_user_name, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate, before the dialog window is made, so the title bar is left
        // out and the custom style applies.
        setStyle(STYLE_NO_TITLE, R.style.CustomDialog)
    }

    override fun onDetach() {
        super.onDetach()
        callback = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val editText = view.findViewById<EditText>(R.id.dialog_edit_text)
        // A null name leaves the field empty.
        editText.setText(args.userName)
        view.findViewById<Button>(R.id.dialog_negative).setOnClickListener { dismiss() }
        view.findViewById<Button>(R.id.dialog_positive).setOnClickListener {
            // The text goes out as typed, and an empty or blank name is not filtered here.
            callback?.onUserNameSubmitted(editText.text.toString())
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
