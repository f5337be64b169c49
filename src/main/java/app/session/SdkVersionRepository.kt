package app.session

import okhttp3.ResponseBody as EmptyResponse
import rx.Observable

internal interface SdkVersionRepository {

    /**
     * Emits an EmptyResponse, so callers learn only whether the call succeeded or failed.
     */
    fun sendSdkVersion(): Observable<EmptyResponse>

}
