/*
 * An empty class with no members and no state.
 */
package sources

class SourceEntry
