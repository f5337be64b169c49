package forceupdate

/**
 * The outcome of a force-update check.
 */
sealed class UpdateStatus {
    class UpdateRequired(val updateUrl: String) : UpdateStatus()
    object UpToDate : UpdateStatus()
    object NoUpdateInfo : UpdateStatus()
}
