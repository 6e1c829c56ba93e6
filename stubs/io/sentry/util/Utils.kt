// Stand-in for the app's own shrunk copy of the Sentry SDK: only the members that TaggedCallback calls.
package io.sentry.util

import io.sentry.ILogger
import io.sentry.IScope
import io.sentry.PropagationContext

object TracingUtils {
    // Starts a new trace on the scope.
    fun b(scope: IScope, context: PropagationContext) {
        scope.propagationContext = PropagationContext()
    }

    fun c(scope: IScope, context: PropagationContext) {
        scope.propagationContext = context
    }
}

object HintUtils {
    interface SentryHintFallback {
        fun accept(hint: Any?, type: Class<*>?)
    }

    fun interface SentryNullableConsumer<T> {
        fun accept(value: T?)
    }

    fun a(logger: ILogger, hint: Any?, type: Class<*>?) = logger.log("$hint is not of type $type")

    fun b(consumer: SentryNullableConsumer<Any?>, hint: Any?, type: Class<*>?) = consumer.accept(hint)
}
