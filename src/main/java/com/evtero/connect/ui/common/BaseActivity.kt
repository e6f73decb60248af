/*
 * Gives activities a progress dialog that cannot be cancelled and the shared error dialog. The
 * loading dialog lives in one field, so showing it while it is visible keeps the existing dialog,
 * and hiding it clears the field for the next show.
 */
package com.evtero.connect.ui.common

import android.app.Dialog
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.evtero.connect.R
import com.evtero.connect.data.dto.DSError
import com.evtero.connect.util.ShowErrorAction1
import com.evtero.connect.util.dialog

/**
 * An activity with a loading dialog and the error dialog.
 */
open class BaseActivity : AppCompatActivity() {
    private var loadingDialog: Dialog? = null

    fun showLoadingDialog() {
        if (loadingDialog?.isShowing == true) return
        loadingDialog = AlertDialog.Builder(this).setView(ProgressBar(this)).setCancelable(false).show()
    }

    /**
     * Does nothing when no loading dialog shows.
     */
    fun hideLoadingDialog() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    /**
     * The dialog is cancelable, and its positive button runs ShowErrorAction1.
     */
    fun showError(error: DSError) = dialog(this, error, ShowErrorAction1, true, R.string.error_unknown_error)
}
