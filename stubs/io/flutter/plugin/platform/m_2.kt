// Stand-in for the Flutter engine's outline class that TaggedCallback calls.
package io.flutter.plugin.platform

import android.net.wifi.WifiManager
import android.net.wifi.WifiNetworkSuggestion

object m_2 {
    fun e(builder: WifiNetworkSuggestion.Builder) = builder

    fun n(wifiManager: WifiManager, suggestions: List<WifiNetworkSuggestion>) = wifiManager.addNetworkSuggestions(suggestions)
}
