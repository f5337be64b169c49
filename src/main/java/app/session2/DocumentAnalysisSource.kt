/*
 * Contract for a source emitting ProcessState updates from execute.
 */
package app.session2

import io.reactivex.rxjava3.core.Observable
import result.ProcessState

interface DocumentAnalysisSource {
    fun execute(): Observable<ProcessState>
}
