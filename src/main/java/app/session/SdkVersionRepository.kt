package app.session

import okhttp3.ResponseBody
import io.reactivex.rxjava3.core.Single

internal interface SdkVersionRepository {

    /**
     * Emits an ResponseBody, so callers learn only whether the call succeeded or failed.
     */
    fun sendSdkVersion(): Single<ResponseBody>

}
