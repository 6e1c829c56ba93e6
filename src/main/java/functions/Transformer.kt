/*
 * Maps any value, null included, to another value or to null.
 */
package functions

interface Transformer {
    fun apply(o: Any?): Any?
}
