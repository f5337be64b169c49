/*
 * Extends the FaceTec face-scan processor with two PublishSubjects, one for UI states and one for
 * errors; each delivers only items emitted after subscribing.
 */
package app.liveness

import com.facetec.sdk.FaceTecFaceScanProcessor
import com.gallaza.gallazaSdk.liveness.data.models.FaceTecError
import liveness.LivenessUiState
import io.reactivex.rxjava3.subjects.PublishSubject

interface FaceScanResultProcessor : FaceTecFaceScanProcessor {
    val resultStream: PublishSubject<LivenessUiState>
    val errorStream: PublishSubject<FaceTecError>
}
