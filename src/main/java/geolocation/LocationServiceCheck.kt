/*
 * Carries the CallResult that answers a location settings check.
 */
package geolocation

import channels.CallResult

class LocationServiceCheck(val result: CallResult)
