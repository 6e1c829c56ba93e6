/*
 * Maps an untyped codec object to an int status or score.
 */
package codec

interface ScoreFunction {
    fun resolveStatus(codecInfo: Any?): Int
}
