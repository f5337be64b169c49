package livenessstate

import com.facetec.sdk.FaceTecSDKStatus

/**
 * Where the liveness SDK's start stands: Loading while the licence is fetched and the SDK
 * initialised, Status with the SDK's status once it is ready, Error when it could not start
 * (with the status when the SDK gave one).
 *
 * The screens that wait for it name the same states differently: Idle for Loading, Ready or
 * Observing for Status, Failed for Error; the names below carry those too.
 */
sealed class LivenessResult {
    interface Ready

    interface Observing

    interface Failed

    object Loading : LivenessResult()

    class Status(val status: FaceTecSDKStatus) : LivenessResult(), Ready, Observing

    class Error(val status: FaceTecSDKStatus? = null) : LivenessResult(), Failed

    companion object {
        val Idle: LivenessResult
            get() = Loading
    }
}
