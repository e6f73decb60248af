// Stand-in for Firebase Dynamic Links' PendingDynamicLinkData: the resolved link.
package com.google.firebase.dynamiclinks

import android.net.Uri

class PendingDynamicLinkData internal constructor(val link: Uri?)
