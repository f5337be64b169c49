package app.flow

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.gallaza.flow.GallazaMainViewModel
import kotlinx.coroutines.launch
import java.io.IOException

class NetworkStateHandlerImpl(
    private val lifecycleOwner: LifecycleOwner,
    private val gallazaMainViewModel: GallazaMainViewModel,
) : NetworkStateHandler {

    /**
     * While the flow runs, losing the last connection fails it like the liveness step's timed-out
     * internet check. The callback comes on another thread, so the error goes on from the main one.
     * It is unregistered with the activity, so a recreated activity's callback is the only one.
     */
    override fun execute() {
        val connectivityManager = gallazaMainViewModel.application.getSystemService(ConnectivityManager::class.java)
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onLost(network: Network) {
                if (connectivityManager.activeNetwork != null) return
                gallazaMainViewModel.launch { gallazaMainViewModel.errorHandler.onError(IOException("The internet connection was lost.")) }
            }
        }
        connectivityManager.registerNetworkCallback(
            NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(),
            callback
        )
        lifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) = connectivityManager.unregisterNetworkCallback(callback)
        })
    }
}
