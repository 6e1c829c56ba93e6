/*
 * Binds the whole process to each network reported as available. It answers the pending call with
 * true only once, however often onAvailable fires.
 */
package network

import android.net.ConnectivityManager
import android.net.Network
import java.util.concurrent.atomic.AtomicBoolean
import replies.ChannelReply

class WifiNetworkCallback(
    private val connectivityManager: ConnectivityManager,
    private val replied: AtomicBoolean,
    private val reply: ChannelReply
) : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        connectivityManager.bindProcessToNetwork(network)
        // Because the AtomicBoolean is shared, only the first callback replies.
        if (replied.compareAndSet(false, true)) {
            reply.success(true)
        }
    }
}
