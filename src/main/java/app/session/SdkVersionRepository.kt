package app.session

import okhttp3.ResponseBody as EmptyResponse
import io.reactivex.rxjava3.core.Single

internal interface SdkVersionRepository {

    /**
     * Emits an EmptyResponse, so callers learn only whether the call succeeded or failed.
     */
    fun sendSdkVersion(): Single<EmptyResponse>

}
