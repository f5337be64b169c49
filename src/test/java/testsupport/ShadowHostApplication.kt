package testsupport

import android.app.Application
import android.content.ContentProvider
import android.content.pm.PackageManager
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.AppInitializer
import com.google.mlkit.common.sdkinternal.MlKitContext
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector
import java.lang.reflect.Modifier

/**
 * The part of the host's start that Robolectric leaves out: before the application's onCreate, the
 * process creates the content providers its manifest names, highest initOrder first (ML Kit's
 * starts MlKitContext, androidx-startup's attaches ProcessLifecycleOwner). Named in
 * robolectric.properties, so it applies wherever the app starts: every test and StartApp.
 */
@Implements(Application::class)
class ShadowHostApplication : ShadowApplication() {
    @RealObject
    private lateinit var application: Application

    @Implementation
    protected fun onCreate() {
        newProcess()
        val providers = application.packageManager
            .getPackageInfo(application.packageName, PackageManager.GET_PROVIDERS).providers.orEmpty()
        for (info in providers.sortedByDescending { it.initOrder }) {
            val provider = Class.forName(info.name).getDeclaredConstructor().newInstance() as ContentProvider
            provider.attachInfo(application, info)
            info.authority.split(';').forEach { ShadowContentResolver.registerProviderInternal(it, provider) }
        }
        reflector(ApplicationReflector::class.java, application).onCreate()
    }

    /**
     * Robolectric keeps the libraries' classes from one test to the next, where a device starts each
     * process afresh: androidx-startup's and ML Kit's instances (with what they have run) and
     * ProcessLifecycleOwner's state (its counts of started and resumed activities) are cleared, as a
     * new process has them.
     */
    private fun newProcess() {
        for (singleton in listOf(AppInitializer::class.java, MlKitContext::class.java)) {
            singleton.declaredFields.first { Modifier.isStatic(it.modifiers) && it.type == singleton }
                .apply { isAccessible = true }.set(null, null)
        }
        val owner = ProcessLifecycleOwner.get()
        mapOf("startedCounter" to 0, "resumedCounter" to 0, "pauseSent" to true, "stopSent" to true,
            "registry" to LifecycleRegistry(owner)).forEach { (name, value) ->
            ProcessLifecycleOwner::class.java.getDeclaredField(name).apply { isAccessible = true }.set(owner, value)
        }
    }

    @ForType(Application::class)
    private interface ApplicationReflector {
        @Direct
        fun onCreate()
    }
}
