/*
 * An error's code with an optional message and optional details.
 */
package maps

class ChannelError(val code: String, val message: String?, val details: Any?)
