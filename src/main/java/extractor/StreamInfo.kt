/*
 * Describes a stream by its sample rate and its total number of samples.
 */
package extractor

class StreamInfo(val sampleRate: Int, val totalSamples: Long)
