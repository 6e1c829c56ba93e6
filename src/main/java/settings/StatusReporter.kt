/*
 * Exposes a current int status and accepts a status to report.
 */
package settings

interface StatusReporter {
    val status: Int
    fun report(status: Int)
}
