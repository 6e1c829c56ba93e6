/*
 * Receives a finished task's result, whether the task succeeded or failed.
 */
package tasks

interface CompletionListener {
    fun handleResult(result: TaskResult)
}
