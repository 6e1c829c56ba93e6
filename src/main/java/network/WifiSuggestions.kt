/*
 * Creates a new WifiNetworkSuggestion builder on each call.
 */
package network

import android.net.wifi.WifiNetworkSuggestion

object WifiSuggestions {
    fun newBuilder() = WifiNetworkSuggestion.Builder()
}
