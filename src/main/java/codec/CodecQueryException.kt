/*
 * Wraps the failure raised when a codec's capabilities can't be queried.
 */
package codec

class CodecQueryException(cause: Throwable) : Exception(cause)
