/*
 * Receives either a location, which may be null, or an int error code.
 */
package positioning

import android.location.Location

interface LocationHandler {
    fun onLocation(location: Location?)
    fun onError(code: Int)
}
