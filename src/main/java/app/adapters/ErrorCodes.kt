/*
 * Maps a position error's index, from 0 to 3, to its code string or its message.
 */
package app.adapters

// The position errors, in index order.
object ErrorCodes {
    private val errors = arrayOf(
        "PERMISSION_DENIED" to "User denied permissions to access the device's location.",
        "PERMISSION_DEFINITIONS_NOT_FOUND" to "No location permissions are defined in the manifest.",
        "ERROR_WHILE_ACQUIRING_POSITION" to "An error occurred while acquiring the position.",
        "LOCATION_SERVICES_DISABLED" to "Location services are disabled."
    )

    /**
     * An index outside 0..3 throws ArrayIndexOutOfBoundsException, and so does messageOf.
     */
    fun codeOf(index: Int) = errors[index].first
    fun messageOf(index: Int) = errors[index].second
}
