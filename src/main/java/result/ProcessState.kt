/*
 * Lists the two stages a process can report: started and finished.
 */
package result

sealed class ProcessState {
    object Started : ProcessState()
    object Finished : ProcessState()
}
