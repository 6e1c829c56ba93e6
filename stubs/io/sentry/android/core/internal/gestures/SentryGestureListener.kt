// Stand-in for the app's own shrunk copy of the Sentry SDK: only the members that TaggedCallback calls.
package io.sentry.android.core.internal.gestures

import io.sentry.IScope

class SentryGestureListener(val transaction: String?) {
    companion object {
        fun c(listener: SentryGestureListener, scope: IScope) {
            scope.transaction = listener.transaction
        }
    }
}
