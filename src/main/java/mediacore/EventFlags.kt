/*
 * Wraps a SparseBooleanArray; get returns the key at a position, not the value.
 */
package mediacore

import android.util.SparseBooleanArray

class EventFlags(val flags: SparseBooleanArray) {
    fun get(index: Int) = flags.keyAt(index)
}
