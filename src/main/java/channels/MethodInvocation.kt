/*
 * Carries one call's method name and its untyped, possibly null arguments.
 */
package channels

class MethodInvocation(val method: String, val arguments: Any?)
