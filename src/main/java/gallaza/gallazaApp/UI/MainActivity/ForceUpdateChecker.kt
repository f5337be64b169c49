/*
 * Decides whether the installed app version must be updated, using three Firebase Remote Config
 * values that have in-code defaults. A caller gets a Builder from with(context), optionally sets a
 * listener, and calls build(), which creates the checker and starts an asynchronous fetch at once.
 * A successful fetch is activated first, and then the required flag, the minimum version and the
 * store URL are read. A failed fetch goes straight to NoUpdateInfo. The outcome reaches the
 * listener exactly once, as UpdateRequired with the store URL, UpToDate or NoUpdateInfo, and
 * always after build() has returned.
 */
package gallaza.gallazaApp.UI.MainActivity

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import androidx.annotation.Keep
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import gallaza.resultflow.ResultViewModel
import forceupdate.UpdateStatus

/**
 * Checks if current app version satisfies the minimal version requirement.
 *
 *
 * If current version is lower than minimal version, calls listener with
 * [UpdateStatus.UpdateRequired] object.
 */
class ForceUpdateChecker private constructor(private val context: Context,
                                             private val listener: OnUpdateStatusListener?) {

    /**
     * Called from a Firebase task completion listener, not from within build(), so callers must
     * not expect a status before build() returns.
     */
    interface OnUpdateStatusListener {
        /**
         * Invoked when update checking status changes.
         */
        fun onUpdateStatus(updateStatus: UpdateStatus)
    }

    /**
     * Initializes update checker.
     *
     * @param context          Context.
     */
    class Builder(private val context: Context) {
        /**
         * Stays null unless the setter is called, and build() passes it on as it is; with a null
         * listener the check still runs but its outcome is dropped.
         */
        private var onUpdateNeededListener: ResultViewModel? = null

        /**
         * Sets an interface [OnUpdateStatusListener], that is invoked when update checking
         * status changes.
         *
         * @param onUpdateNeededListener Listener.
         * @return Builder.
         */
        fun setOnUpdateNeededListener(onUpdateNeededListener: ResultViewModel): Builder {
            this.onUpdateNeededListener = onUpdateNeededListener
            return this
        }

        /**
         * Constructs new instance of [ForceUpdateChecker] and starts the update check.
         *
         * @return ForceUpdateChecker.
         */
        fun build(): ForceUpdateChecker {
            // The check starts inside build(), so the listener has to be set before this call to
            // receive the outcome.
            val forceUpdateChecker: ForceUpdateChecker = createChecker()
            forceUpdateChecker.startCheck()
            return forceUpdateChecker
        }

        private fun createChecker(): ForceUpdateChecker {
            return ForceUpdateChecker(context, onUpdateNeededListener)
        }
    }

    private fun startCheck() {
        // Step 1: Fetch remote config.
        fetchRemoteConfig()
    }

    private fun fetchRemoteConfig() {
        val remoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        // Defaults apply to any key with no activated fetched value; when nothing has been
        // fetched, the required flag reads false and the check ends in NoUpdateInfo.
        val defaults: MutableMap<String, Any> = HashMap()
        defaults["force_update_required"] = false
        defaults["force_update_current_version"] = "3.25"
        defaults["force_update_store_url"] =
            "https://play.google.com/store/apps/details?id=com.gallaza.gallazaApp"
        remoteConfig.setDefaultsAsync(defaults)
        // Minimum fetch interval in seconds: within 600 seconds of the last successful fetch,
        // cached values are returned instead of contacting the server.
        val cacheExpiration: Long = 600
        remoteConfig.fetch(cacheExpiration)
            .addOnCompleteListener { task ->
                onFetchComplete(
                    remoteConfig,
                    this@ForceUpdateChecker,
                    task
                )
            }
    }

    /**
     * Runs only after activation, so the getters below see the fetched values; getInstance returns
     * the same singleton used for the fetch.
     */
    private fun checkForceUpdate() {
        // Step 2: Check force update required
        val remoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        if (remoteConfig.getBoolean("force_update_required")) {
            val minVersion: String = remoteConfig.getString("force_update_current_version")
            val currentVersion: String = getAppVersionName(context)
            val storeUrl: String = remoteConfig.getString("force_update_store_url")
            // Versions are compared part by part as numbers. For example, current "3.24" against
            // minimum "3.25" gives UpdateRequired, "3.3" against "3.25" too; equal versions count
            // as up to date.
            if (compareVersions(currentVersion, minVersion) < 0) {
                listener?.onUpdateStatus(
                    UpdateStatus.UpdateRequired(
                        storeUrl
                    )
                )
            } else {
                listener?.onUpdateStatus(
                    UpdateStatus.UpToDate
                )
            }
        } else {
            listener?.onUpdateStatus(
                UpdateStatus.NoUpdateInfo
            )
        }
    }

    @Keep
    companion object {
        private val TAG: String = ForceUpdateChecker::class.java.simpleName

        fun with(context: Context): Builder {
            return Builder(context)
        }

        /**
         * Returns the first nonzero difference between parts, so only its sign matters. Missing
         * and non-numeric parts count as 0, which makes "3.25" equal to "3.25.0", and an empty
         * current version (parsed as [0]) lower than any minimum with a nonzero part.
         */
        private fun compareVersions(first: String, second: String): Int {
            val a = first.split('.').map { it.toIntOrNull() ?: 0 }
            val b = second.split('.').map { it.toIntOrNull() ?: 0 }
            for (i in 0 until maxOf(a.size, b.size)) {
                val diff = a.getOrElse(i) { 0 } - b.getOrElse(i) { 0 }
                if (diff != 0) return diff
            }
            return 0
        }

        /**
         * Strips letters and hyphens so that suffixes do not break number parsing, e.g.
         * "3.24-beta" becomes "3.24"; returns an empty string when the package cannot be found.
         */
        private fun getAppVersionName(context: Context): String {
            return try {
                val packageInfo: PackageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0)
                val verName: String = packageInfo.versionName
                verName.replace("[a-zA-Z]|-".toRegex(), "")
            } catch (e: PackageManager.NameNotFoundException) {
                ""
            }
        }

        private fun onFetchComplete(
            remoteConfig: FirebaseRemoteConfig,
            forceUpdateChecker: ForceUpdateChecker,
            task: Task<Void?>,
        ) {
            if (task.isSuccessful) {
                // The check runs once activation completes, whatever the activation result, so a
                // successful fetch leads to exactly one check.
                remoteConfig.activate().addOnCompleteListener { // apply fetched config
                    forceUpdateChecker.checkForceUpdate() // Step 2
                }
            } else {
                forceUpdateChecker.listener?.onUpdateStatus(
                    UpdateStatus.NoUpdateInfo
                )
            }
        }
    }
}
