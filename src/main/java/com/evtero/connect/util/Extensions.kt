/*
 * Stateless helpers for screens: text spans, keyboard and permission checks, raw resources, the
 * Parcelize CREATOR lookup and the error dialog that BaseActivity.showError builds.
 */
package com.evtero.connect.util

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Parcelable
import android.provider.Settings
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.inputmethod.InputMethodManager
import androidx.annotation.RawRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.evtero.connect.R
import com.evtero.connect.data.dto.DSError

/**
 * The whole text in the given colour.
 */
fun String.colored(color: Int): CharSequence =
    SpannableString(this).apply { setSpan(ForegroundColorSpan(color), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }

/**
 * Hides the soft keyboard that the fragment's view may have opened.
 */
fun Fragment.hideKeyboard() {
    // A fragment with no view, before onCreateView or after onDestroyView, has no keyboard to
    // hide.
    val view = view ?: return
    (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(view.windowToken, 0)
}

/**
 * Before Android M there is no runtime grant, so the result is true there, and the short circuit
 * keeps Settings.canDrawOverlays, added in M, from being called.
 */
fun Context.canDrawOverlays(): Boolean =
    Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)

/**
 * Returns true when no permissions are given.
 */
fun Context.hasPermissions(vararg permissions: String): Boolean =
    permissions.all { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }

/**
 * use closes the stream after reading, and Kotlin's bufferedReader decodes the text as UTF-8.
 */
fun Context.getStringFromRawFile(@RawRes resId: Int): String =
    resources.openRawResource(resId).bufferedReader().use { it.readText() }

/**
 * The CREATOR that @Parcelize generates is only visible in bytecode, so it is read from there.
 */
@Suppress("UNCHECKED_CAST")
inline fun <reified T : Parcelable> parcelableCreator(): Parcelable.Creator<T> =
    T::class.java.getField("CREATOR").get(null) as Parcelable.Creator<T>

object Spans {
    /**
     * The whole text runs the action when tapped; the TextView needs a LinkMovementMethod.
     */
    fun clickable(text: String, action: () -> Unit): CharSequence =
        SpannableString(text).apply { setSpan(ActionClickableSpan(action), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
}

object ViewUtils {
    fun isSmallScreen(context: Context): Boolean =
        context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK == Configuration.SCREENLAYOUT_SIZE_SMALL

    fun onViewDestroyed(fragment: Fragment) = fragment.hideKeyboard()
}

/**
 * The error dialog: its button runs the action, Close only dismisses it.
 */
fun dialog(context: Context, error: DSError?, action: () -> Unit, cancelable: Boolean, @StringRes message: Int) {
    val text = context.getString(message)
    // The positive button's listener gets the same text, the cancelable flag and the action.
    AlertDialog.Builder(context)
        .setMessage(text)
        .setCancelable(cancelable)
        .setPositiveButton(android.R.string.ok, ShowErrorClickListener(text, cancelable, action))
        .setNegativeButton(R.string.error_button_close, ShowErrorDismissListener)
        .show()
}
