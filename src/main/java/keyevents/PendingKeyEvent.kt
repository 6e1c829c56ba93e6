/*
 * A key event that waits to learn whether the other side handled it.
 */
package keyevents

interface PendingKeyEvent {
    fun complete(handled: Boolean)
}
