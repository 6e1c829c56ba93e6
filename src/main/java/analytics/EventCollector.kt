/*
 * Holds timed events in a SparseArray keyed by int flag.
 */
package analytics

import android.util.SparseArray

class EventCollector {
    val eventTimes = SparseArray<TimedEvent>()
}
