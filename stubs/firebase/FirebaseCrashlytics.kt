// Stand-in for Firebase Crashlytics: keeps the user id.
package com.google.firebase.crashlytics

object FirebaseCrashlytics {
    var id: String? = null
    fun getInstance() = this
    fun setUserId(id: String) { this.id = id }
}
