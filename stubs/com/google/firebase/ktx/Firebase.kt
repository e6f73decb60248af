// Stand-in for Firebase's Kotlin entry point, the receiver of `Firebase.dynamicLinks`.
package com.google.firebase.ktx

object Firebase
