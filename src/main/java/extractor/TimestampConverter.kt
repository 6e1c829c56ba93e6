/*
 * Converts a timestamp in microseconds into another Long, such as a sample index.
 */
package extractor

interface TimestampConverter {
    fun scaleTimestamp(timeUs: Long): Long
}
