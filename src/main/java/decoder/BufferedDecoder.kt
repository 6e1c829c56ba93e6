/*
 * Holds free buffers, their count and queued inputs, all under one lock.
 */
package decoder

class BufferedDecoder(bufferCount: Int) {
    val lock = Any()
    val availableBuffers = arrayOfNulls<DecodeBuffer>(bufferCount)
    var availableCount = 0
    val queuedInputs = ArrayDeque<DecodeBuffer>()
}
