package app.liveness

import com.facetec.sdk.FaceTecFaceScanProcessor
import com.gallaza.gallazaSdk.liveness.data.models.FaceTecError
import liveness.LivenessUiState
import zg.b_2

/**
 * A FaceTec processor that exposes results and errors as separate streams.
 */
interface FaceScanResultProcessor : FaceTecFaceScanProcessor {
    fun getResultStream(): b_2<LivenessUiState>
    fun getErrorStream(): b_2<FaceTecError>
}
