// Stand-in for the app's own shrunk copy of the Sentry SDK: only the members that TaggedCallback calls.
package io.sentry.android.replay.capture

import io.sentry.IScope

class BufferCaptureStrategy(val replayId: String) {
    companion object {
        fun d(strategy: BufferCaptureStrategy, scope: IScope) {
            scope.replayId = strategy.replayId
        }
    }
}

class SessionCaptureStrategy(val replayId: String) {
    companion object {
        fun d(strategy: SessionCaptureStrategy, scope: IScope) {
            scope.replayId = strategy.replayId
        }
    }
}
