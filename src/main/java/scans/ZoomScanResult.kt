package scans

import com.facetec.sdk.FaceTecIDScanResult
import com.facetec.sdk.FaceTecSessionResult

/**
 * A result of the liveness SDK: the face session's or the ID scan's.
 */
sealed class ZoomScanResult {
    class SessionResult(val result: FaceTecSessionResult) : ZoomScanResult()

    class IdScanResult(val result: FaceTecIDScanResult) : ZoomScanResult()
}
