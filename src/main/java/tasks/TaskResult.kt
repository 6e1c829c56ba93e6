/*
 * An immutable pair of a task's success flag and its result, which may be null.
 */
package tasks

class TaskResult(private val successful: Boolean, private val result: Any?) {
    fun isSuccessful() = successful
    fun getResult() = result
}
