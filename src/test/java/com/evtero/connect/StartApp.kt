/*
 * Runs for roughly the number of seconds in the seconds property, 5 by default, in rounds of about
 * 100 ms of real time. Each round takes at most one started activity, launches it when it belongs
 * to the app, and only prints it otherwise. The last activity launched is the one reported and
 * drawn, and native graphics mode makes the drawing produce real pixels.
 */
package com.evtero.connect

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The start (README): the host's part only. Launches the launcher activity, or with -Dlink=URL the
 * activity that takes a VIEW intent with that link, starts each activity the app asks for, runs the
 * main looper, prints the activity on screen with its visible texts and saves a screenshot.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule val app = AppRule()

    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        // A blank link counts as no link.
        val link = System.getProperty("link")?.takeIf { it.isNotBlank() }
        val intent = if (link == null) {
            context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        } else {
            Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(context.packageName)
        }
        var activity = launch(intent)
        // Example: -Dseconds=12 gives 12 000 ms, and a value that is not a number throws.
        val end = System.currentTimeMillis() + (System.getProperty("seconds")?.toLong() ?: 5) * 1000
        while (System.currentTimeMillis() < end) {
            // done is never true, so this only runs the looper for about 100 ms.
            idleUntil(100) { false }
            shadowOf(context).nextStartedActivity?.let { next ->
                if (next.component?.packageName == context.packageName) activity = launch(next)
                else println("The app opened: $next")
            }
        }
        println("On screen: ${activity.javaClass.name}")
        texts(activity.window.decorView).forEach { println("  $it") }
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { dialog ->
            println("Dialog:")
            texts(dialog.window!!.decorView).forEach { println("  $it") }
        }
        val root = activity.window.decorView
        // Uses the size laid out by setup, and a zero width or height makes createBitmap throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory, and missing folders are created.
        val out = File("target/screenshots/start.png").apply { parentFile!!.mkdirs() }
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${out.absolutePath}")
    }

    private fun launch(intent: Intent): Activity {
        // An implicit intent is resolved through the package manager, and when nothing matches, !!
        // fails the run.
        val component = intent.component ?: context().packageManager.resolveActivity(intent, 0)!!.activityInfo
            .let { android.content.ComponentName(it.packageName, it.name) }
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(component.className) as Class<Activity>
        // setup creates, starts and resumes the activity and makes it visible.
        return Robolectric.buildActivity(type, intent).setup().get().also {
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun context() = RuntimeEnvironment.getApplication()

    /**
     * A hidden view adds nothing, and neither do its children. TextView subclasses such as buttons
     * give their non-blank text, and groups are walked depth-first in child order.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
