package errors

import android.content.Context

/**
 * The identifiers of the errors the SDK raises itself, and the message shown for each. The
 * backend's own identifiers come with its error responses; an unknown identifier gets the
 * default message.
 */
object GallazaErrorMessages {
    private const val DEFAULT_ERROR = "GENERAL_ERROR"
    private const val UNAUTHORIZED = "UNAUTHORIZED"
    private const val LIVENESS_ERROR = "LIVENESS_ERROR"
    private const val LIVENESS_NOT_INTEGRATED = "LIVENESS_NOT_INTEGRATED"
    private const val NO_ATTEMPTS_LEFT = "NO_ATTEMPTS_LEFT"
    private const val UNEXPECTED_STATUS = "UNEXPECTED_STATUS"
    private const val NFC_ERROR = "NFC_ERROR"
    private const val NFC_NOT_SUPPORTED = "NFC_NOT_SUPPORTED"
    private const val NFC_NOT_IMPLEMENTED = "NFC_NOT_IMPLEMENTED"

    // Identifiers the error handling does not report
    private const val IGNORED = "IGNORED"
    private const val SILENT = "SILENT"
    private const val EXPECTED = "EXPECTED"

    // Identifiers after which the user can only cancel
    private const val USER_CANCELLED = "USER_CANCELLED"
    private const val SESSION_CANCELLED = "SESSION_CANCELLED"
    private const val IDENTIFICATION_CANCELLED = "IDENTIFICATION_CANCELLED"

    private val messages = mapOf(
        DEFAULT_ERROR to "Something went wrong. Please try again later.",
        UNAUTHORIZED to "Your session is not valid. Please start the identification again.",
        LIVENESS_ERROR to "The liveness check could not be completed.",
        LIVENESS_NOT_INTEGRATED to "Liveness SDK module not integrated in the app module. Check documentation for integrating liveness SDK",
        NO_ATTEMPTS_LEFT to "No attempts left to complete the identification.",
        UNEXPECTED_STATUS to "The identification returned an unexpected status.",
        NFC_ERROR to "The document chip could not be read.",
        NFC_NOT_SUPPORTED to "This device does not support NFC.",
        NFC_NOT_IMPLEMENTED to "NFC reading is not available in this app.",
        USER_CANCELLED to "The identification was cancelled.",
        SESSION_CANCELLED to "The identification session was cancelled.",
        IDENTIFICATION_CANCELLED to "The identification was cancelled by the partner.",
    )

    fun defaultErrorMessage(): String = DEFAULT_ERROR

    fun unauthorizedErrorMessage(): String = UNAUTHORIZED

    fun errorKey(): String = LIVENESS_ERROR

    fun livenessNotIntegrated(): String = LIVENESS_NOT_INTEGRATED

    fun noAttemptsLeftCode(): String = NO_ATTEMPTS_LEFT

    fun unexpectedStatusCode(): String = UNEXPECTED_STATUS

    fun nfcError(): String = NFC_ERROR

    fun nfcNotSupported(): String = NFC_NOT_SUPPORTED

    fun nfcNotImplemented(): String = NFC_NOT_IMPLEMENTED

    fun ignoredIdentifier(): String = IGNORED

    fun silentIdentifier(): String = SILENT

    fun expectedIdentifier(): String = EXPECTED

    fun firstCancelOnlyError(): String = USER_CANCELLED

    fun secondCancelOnlyError(): String = SESSION_CANCELLED

    fun thirdCancelOnlyError(): String = IDENTIFICATION_CANCELLED

    /**
     * The message for an identifier; an unknown identifier gets the default message. The messages
     * are English only.
     */
    @Suppress("UNUSED_PARAMETER")
    fun getMessage(context: Context, identifier: String?): String =
        messages[identifier] ?: messages.getValue(DEFAULT_ERROR)
}
