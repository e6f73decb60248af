package com.evtero.connect.util

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import com.evtero.connect.R
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent.Builder as CustomTabsBuilder
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.core.content.ContextCompat
import timber.log.Timber

/**
 * Holds one builder for the whole app, so toolbar colour and extras set by one call carry into
 * later calls.
 */
object CustomTabs {
    private val builder = CustomTabsBuilder()

    /**
     * Sets the toolbar colour for this call and every later openUrl call.
     */
    fun setToolbarColor(color: Int) {
        builder.setToolbarColor(color)
    }

    fun openUrl(context: Context, url: String, backgroundColor: Int? = null) {
        // Blank URLs open nothing, so neither Chrome nor the fallback browser is started.
        if (url.isBlank()) return

        //Connect to service to facilitate fast open of Chrome Custom Tab
        val applicationContext = context.applicationContext
        val packageName = "com.android.chrome"
        val connection = object : CustomTabsServiceConnection() {
            override fun onServiceDisconnected(name: ComponentName) {
                Timber.d("Chrome custom tab service disconnected")
            }

            override fun onCustomTabsServiceConnected(
                name: ComponentName,
                client: CustomTabsClient
            ) {
                Timber.d("Chrome custom tab service connected")
            }
        }

        // This is true only when a Custom Tabs service in the Chrome package can be bound;
        // otherwise the plain browser intent is used.
        val bound = CustomTabsClient.bindCustomTabsService(
            applicationContext, packageName,
            connection,
        )
        //Bound
        if (bound) {
            if (backgroundColor != null) {
                setToolbarColor(backgroundColor)
            } else {
                // With no colour given, the app primary colour replaces any colour set before.
                builder.setToolbarColor(ContextCompat.getColor(context, R.color.colorPrimary))
            }
            // A Custom Tabs intent must carry the session extra; a null binder is stored when none
            // is set yet, and an existing one is kept.
            // Only colours that are set get a key, so unset ones keep the browser defaults.
            val customTabsIntent = builder.build()
            val intent: Intent = customTabsIntent.intent
            // Adds NO_HISTORY to the existing flags, so the tab leaves the back stack once the
            // user moves away.
            intent.flags = intent.flags or Intent.FLAG_ACTIVITY_NO_HISTORY
            // Uri.parse does not validate, so a malformed URL still reaches the browser.
            customTabsIntent.launchUrl(context, Uri.parse(url))
        } else {
            //Not bound, use built-in OS web browser
            try {
                val urlIntent = Intent(Intent.ACTION_VIEW).apply {
                    //Keep the web browser out of the activity history
                    flags = Intent.FLAG_ACTIVITY_NO_HISTORY
                    data = Uri.parse(url)
                }
                context.startActivity(urlIntent)
            } catch (exception: Exception) {
                Timber.d(exception)
            }
        }
    }
}
