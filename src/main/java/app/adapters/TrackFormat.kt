/*
 * Gives android.media.MediaFormat the alternative name TrackFormat.
 */
package app.adapters

typealias TrackFormat = android.media.MediaFormat
