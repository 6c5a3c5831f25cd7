// Stand-in for Firebase Crashlytics.
package com.google.firebase.crashlytics

object FirebaseCrashlytics {
    fun getInstance() = this
    /**
     * Discards the id, unlike Crashlytics, which attaches it to crash reports.
     */
    fun setUserId(id: String) {}
}
