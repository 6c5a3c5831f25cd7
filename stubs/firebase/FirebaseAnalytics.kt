// Stand-in for Firebase Analytics.
package com.google.firebase.analytics

object FirebaseAnalytics {
    /**
     * Discards the id, unlike Firebase Analytics, which sets it as the user ID.
     */
    fun setUserId(id: String?) {}
}
