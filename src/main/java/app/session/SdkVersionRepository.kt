package app.session

import http.EmptyResponse
import rx.Observable

internal interface SdkVersionRepository {

    /**
     * Emits an EmptyResponse, so callers learn only whether the call succeeded or failed.
     */
    fun sendSdkVersion(): Observable<EmptyResponse>

}
