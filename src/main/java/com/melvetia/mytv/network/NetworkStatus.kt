/*
 * Ties one dialog from the activity to the default network. The dialog shows at construction if
 * there is no active network, hides on onAvailable and shows again on onLost. Both callbacks post
 * to the UI thread because ConnectivityManager calls them on another thread. The callback is
 * registered in the constructor and unregistered when the activity reaches ON_DESTROY.
 */
package com.melvetia.mytv.network

import android.net.ConnectivityManager
import android.net.Network
import androidx.lifecycle.Lifecycle.Event.ON_DESTROY
import androidx.lifecycle.LifecycleEventObserver
import com.melvetia.mytv.MainActivity

// Shows the internet failure dialog while there is no network
class NetworkStatus(private val activity: MainActivity) : ConnectivityManager.NetworkCallback() {
    private val dialog = activity.getInternetFailDialog()

    init {
        val connectivityManager = activity.getSystemService(ConnectivityManager::class.java)
        // This startup check is needed because, without it, only a later onLost would ever show
        // the dialog.
        if (connectivityManager.activeNetwork == null) dialog.show()
        connectivityManager.registerDefaultNetworkCallback(this)
        activity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == ON_DESTROY) connectivityManager.unregisterNetworkCallback(this)
        })
    }

    override fun onAvailable(network: Network) = activity.runOnUiThread { dialog.dismiss() }

    override fun onLost(network: Network) = activity.runOnUiThread { dialog.show() }
}
