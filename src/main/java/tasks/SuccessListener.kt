/*
 * Receives a location request's result as an untyped value that may be null.
 */
package tasks

interface SuccessListener {
    fun onLocationResult(o: Any?)
}
