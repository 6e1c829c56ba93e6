/*
 * Holds freed subtitle buffers in a deque so they can be reused.
 */
package subtitles

class BufferPool {
    val freeBuffers = ArrayDeque<SubtitleBuffer>()
}
