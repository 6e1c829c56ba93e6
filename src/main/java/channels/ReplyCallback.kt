/*
 * Receives the reply to a key event that was sent; the reply may be null.
 */
package channels

interface ReplyCallback {
    fun onKeyEventHandled(reply: Any?)
}
