/*
 * Fetches text from the server URL in a string resource on the IO dispatcher. It also gives
 * activities a subscription gate that shows a non-cancelable exit dialog unless the server answers
 * "active".
 */
package com.melvetia.mytv

import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.rednetapp.xplustv.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.URL

suspend fun Context.askServer(path: String) = withContext(Dispatchers.IO) {
    URL(getString(R.string.server_url) + path).readText()
}

open class BaseActivity : AppCompatActivity() {

    suspend fun checkSubscription() {
        // runCatching turns any network failure into null, so a failure counts as no subscription.
        if (runCatching { askServer("subscription") }.getOrNull()?.trim() != "active") {
            AlertDialog.Builder(this).setMessage("No active subscription").setCancelable(false)
                .setPositiveButton("Exit") { _, _ -> finish() }.show()
        }
    }
}
