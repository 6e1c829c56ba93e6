/*
 * Receives the exception when fetching the last known location fails.
 */
package tasks

interface FailureListener {
    fun onLastLocationError(error: Exception)
}
