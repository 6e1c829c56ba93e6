/*
 * Delivers flag entries to a listener, and that listener may be null.
 */
package mediacore

import app.adapters.AnalyticsEventListener

interface FlagsCallback {
    fun mapEntries(listener: AnalyticsEventListener?, flags: EventFlags)
}
