// Stand-in for Firebase Dynamic Links: the link is the launching intent's data URI, answered at
// once through a real play-services Task; an intent without data gives a null result.
package com.google.firebase.dynamiclinks

import android.content.Intent
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseDynamicLinks internal constructor() {
    fun getDynamicLink(intent: Intent): Task<PendingDynamicLinkData?> =
        Tasks.forResult(intent.data?.let { PendingDynamicLinkData(it) })
}
