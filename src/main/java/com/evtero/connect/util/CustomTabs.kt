package com.evtero.connect.util

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import com.evtero.connect.R
import j.d.b.b as CustomTabsClient
import j.d.b.c as CustomTabsBuilder
import j.d.b.d as CustomTabsServiceConnection
import j.i.e.a as ContextCompat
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
        builder.b.a(color)
    }

    fun openUrl(context: Context, url: String, backgroundColor: Int? = null) {
        // Blank URLs open nothing, so neither Chrome nor the fallback browser is started.
        if (url.isBlank()) return

        //Connect to service to facilitate fast open of Chrome Custom Tab
        val applicationContext = context.getApplicationContext()
        val packageName = "com.android.chrome"
        val connection = object : CustomTabsServiceConnection() {
            override fun onServiceDisconnected(name: ComponentName) {
                Timber.d("Chrome custom tab service disconnected")
            }

            override fun a(
                name: ComponentName,
                client: CustomTabsClient
            ) {
                Timber.d("Chrome custom tab service connected")
            }
        }

        connection.a(applicationContext.applicationContext)

        val serviceIntent = Intent("android.support.customtabs.action.CustomTabsService")
        if (!TextUtils.isEmpty(packageName)) {
            serviceIntent.`package` = packageName
        }
        // This is true only when a Custom Tabs service in the Chrome package can be bound;
        // otherwise the plain browser intent is used.
        val bound = applicationContext.bindService(
            serviceIntent,
            connection,
            Context.BIND_AUTO_CREATE or Context.BIND_WAIVE_PRIORITY
        )
        //Bound
        if (bound) {
            if (backgroundColor != null) {
                setToolbarColor(backgroundColor)
            } else {
                // With no colour given, the app primary colour replaces any colour set before.
                builder.b.a(ContextCompat.a(context, R.color.colorPrimary))
            }
            // A Custom Tabs intent must carry the session extra; a null binder is stored when none
            // is set yet, and an existing one is kept.
            if (!builder.a.hasExtra("android.support.customtabs.extra.SESSION")) {
                val extras = Bundle()
                extras.putBinder("android.support.customtabs.extra.SESSION", null)
                builder.a.putExtras(extras)
            }
            if (builder.c != null) {
                builder.a.putParcelableArrayListExtra(
                    "android.support.customtabs.extra.MENU_ITEMS", builder.c
                )
            }

            if (builder.e != null) {
                builder.a.putParcelableArrayListExtra(
                    "android.support.customtabs.extra.TOOLBAR_ITEMS", builder.e
                )
            }
            builder.a.putExtra(
                "android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS",
                builder.f
            )

            val colorConfig = builder.b
            val toolbarColor = colorConfig.a
            val secondaryToolbarColor = colorConfig.b
            val navigationBarColor = colorConfig.c

            // Only colours that are set get a key, so unset ones keep the browser defaults.
            val colorBundle = Bundle()
            toolbarColor?.let {
                colorBundle.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", it)
            }
            secondaryToolbarColor?.let {
                colorBundle
                    .putInt("android.support.customtabs.extra.SECONDARY_TOOLBAR_COLOR", it)
            }
            navigationBarColor?.let {
                colorBundle.putInt("androidx.browser.customtabs.extra.NAVIGATION_BAR_COLOR", it)
            }
            builder.a.putExtras(colorBundle)

            builder.g?.let {
                val colorParamsBundle = Bundle()
                colorParamsBundle.putSparseParcelableArray(
                    "androidx.browser.customtabs.extra.COLOR_SCHEME_PARAMS",
                    it
                )
                builder.a.putExtras(colorParamsBundle)
            }

            val intent: Intent = builder.a
            val options: Bundle? = builder.d
            // Adds NO_HISTORY to the existing flags, so the tab leaves the back stack once the
            // user moves away.
            intent.flags = intent.flags or Intent.FLAG_ACTIVITY_NO_HISTORY
            // Uri.parse does not validate, so a malformed URL still reaches the browser.
            intent.data = Uri.parse(url)
            ContextCompat.a(context, intent, options)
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
