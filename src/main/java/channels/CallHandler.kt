/*
 * Receives each method call and answers it through the CallResult it is given.
 */
package channels

interface CallHandler {
    fun onMethodCall(call: MethodInvocation, result: CallResult)
}
