package logging

import reporting.ReportInfo

/**
 * The SDK's own log of its events, beside Sentry and the integrator's handler; the recent ones go
 * with error reports.
 */
class ChoosePhotoUploadLocationUseCase private constructor() {

    fun log(event: String, message: String) {
        Logger.logWithTag(event, message)
        ReportInfo.getInstance().add(event, message)
    }

    companion object {
        private val instance = ChoosePhotoUploadLocationUseCase()

        @JvmStatic
        fun getInstance(): ChoosePhotoUploadLocationUseCase = instance
    }
}
