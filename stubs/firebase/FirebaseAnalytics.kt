// Stand-in for Firebase Analytics: keeps the user id.
package com.google.firebase.analytics

object FirebaseAnalytics {
    var id: String? = null
    fun setUserId(id: String?) { this.id = id }
}
