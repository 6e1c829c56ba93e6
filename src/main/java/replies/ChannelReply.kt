/*
 * Answers one call with a success value, an error, or notImplemented.
 */
package replies

import channels.CallResult

interface ChannelReply : CallResult {
    fun success(result: Any?)
    fun error(code: String, message: String?, details: Any?)
    fun notImplemented()
}
