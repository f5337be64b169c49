package identification

import io.reactivex.rxjava3.core.Single
import okhttp3.ResponseBody

/** Reports errors to the backend; see ApiErrorReporter. */
interface ErrorReporter {
    /**
     * IdentificationFlow moves on to the redirect fetch whether this succeeds or fails.
     */
    fun reportError(): Single<ResponseBody>
}
