/*
 * Holds one event's time as a single Long millisecond value.
 */
package analytics

class TimedEvent(val realtimeMs: Long)
