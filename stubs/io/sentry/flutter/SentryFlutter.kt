// Stand-in for the app's own shrunk copy of the Sentry SDK: only the members that TaggedCallback calls.
package io.sentry.flutter

import io.sentry.Hint
import io.sentry.SentryReplayEvent

object SentryFlutter {
    // Copies the options' entries onto the event's tags.
    fun a(options: Map<*, *>?, event: SentryReplayEvent, hint: Hint): SentryReplayEvent {
        options?.forEach { (key, value) -> event.tags[key.toString()] = value.toString() }
        return event
    }
}
