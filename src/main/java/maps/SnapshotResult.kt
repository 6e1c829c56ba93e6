/*
 * Receives either a snapshot's bytes or the error when taking the snapshot fails.
 */
package maps

interface SnapshotResult {
    fun success(bytes: ByteArray)
    fun error(error: ChannelError)
}
