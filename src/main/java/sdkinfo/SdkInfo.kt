package sdkinfo

/**
 * The running SDK's version and flavour, as the flow sets it once the initial loading is done.
 */
class SdkInfo private constructor() {
    private var sdkVersion: String? = null

    fun setSdkVersion(sdkVersion: String) {
        this.sdkVersion = sdkVersion
    }

    companion object {
        private val instance = SdkInfo()

        @JvmStatic
        fun getInstance(): SdkInfo = instance
    }
}
