/*
 * Receives a player handle together with its events keyed by int.
 */
package app.adapters

import android.util.SparseArray

interface AnalyticsEventListener {
    fun onEvents(player: PlayerHandle, events: SparseArray<Any>)
}
