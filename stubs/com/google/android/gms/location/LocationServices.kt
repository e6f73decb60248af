// Stand-in for Play services' LocationServices (its fused client cannot answer under Robolectric).
package com.google.android.gms.location

import android.content.Context

object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient(context)
}
