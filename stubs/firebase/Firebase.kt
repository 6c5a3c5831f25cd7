// Stand-in for Firebase (not served here).
package com.google.firebase.ktx

object Firebase
