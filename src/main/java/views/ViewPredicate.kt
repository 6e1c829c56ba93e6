/*
 * Tells whether a view is an instance of any class in a set.
 */
package views

import android.view.View

interface ViewPredicate {
    fun matchesAnyClass(view: View): Boolean
}
