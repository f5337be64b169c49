package logging

/**
 * The SDK's own log of its events, beside Sentry and the integrator's handler.
 */
class ChoosePhotoUploadLocationUseCase private constructor() {

    fun log(event: String, message: String) {
        Logger.logWithTag(event, message)
    }

    companion object {
        private val instance = ChoosePhotoUploadLocationUseCase()

        @JvmStatic
        fun getInstance(): ChoosePhotoUploadLocationUseCase = instance
    }
}
