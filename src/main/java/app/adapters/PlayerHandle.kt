/*
 * Marker type for a player, with no members at all.
 */
package app.adapters

interface PlayerHandle
