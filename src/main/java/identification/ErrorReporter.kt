package identification

import cg.j_2
import qk.j0_2

/** Reports errors to the backend; see ApiErrorReporter. */
interface ErrorReporter {
    /**
     * IdentificationFlow moves on to the redirect fetch whether this succeeds or fails.
     */
    fun reportError(): j_2<j0_2>
}
