/*
 * A DecodeBuffer subtype that recycling returns to a BufferPool.
 */
package subtitles

import decoder.DecodeBuffer

class SubtitleBuffer : DecodeBuffer()
