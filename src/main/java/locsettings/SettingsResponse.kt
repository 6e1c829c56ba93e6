/*
 * A nested result whose nullable states say whether GPS or network is usable.
 */
package locsettings

class SettingsResponse(val result: Result) {
    class Result(val states: States?)
    class States(val gpsUsable: Boolean, val networkUsable: Boolean)
}
