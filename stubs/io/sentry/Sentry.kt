// Stand-in for the app's own shrunk copy of the Sentry SDK: only the members that TaggedCallback calls.
package io.sentry

class Hint

class PropagationContext

interface IScope {
    var propagationContext: PropagationContext
    var replayId: String?
    var transaction: String?
}

class Scope : IScope {
    override var propagationContext = PropagationContext()
    override var replayId: String? = null
    override var transaction: String? = null

    interface IWithPropagationContext {
        fun accept(context: PropagationContext)
    }
}

interface ScopeCallback {
    fun run(scope: IScope)
}

interface ILogger {
    fun log(message: String)
}

class SentryOptions {
    interface BeforeSendReplayCallback {
        fun execute(event: SentryReplayEvent, hint: Hint): SentryReplayEvent?
    }
}

class SentryReplayEvent {
    val tags = mutableMapOf<String, String>()
}
