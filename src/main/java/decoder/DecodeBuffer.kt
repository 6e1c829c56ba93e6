/*
 * Mutable buffer whose flags start as 0 and whose payload starts as null.
 */
package decoder

open class DecodeBuffer {
    var flags = 0
    var payload: Any? = null
}
