/*
 * Clamps a Long into min..max; when min is above max, the result is min.
 */
package mediacore

object Numbers {
    fun clamp(value: Long, min: Long, max: Long) = maxOf(min, minOf(value, max))
}
