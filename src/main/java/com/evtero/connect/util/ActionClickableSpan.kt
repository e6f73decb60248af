/*
 * Runs a given lambda when its span of text is tapped.
 */
package com.evtero.connect.util

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

class ActionClickableSpan(private val action: () -> Unit) : ClickableSpan() {
    override fun onClick(view: View) {
        action()
    }

    override fun updateDrawState(ds: TextPaint) {
        // Keeps the default link styling, then turns off only the underline.
        super.updateDrawState(ds)
        with(ds) {
            isUnderlineText = false
        }
    }
}
