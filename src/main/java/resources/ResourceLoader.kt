/*
 * Opens a classpath resource as a stream, or returns null when it cannot be found. When the class
 * has no class loader, it falls back to the system one. Otherwise the resource URL's connection is
 * wrapped by Firebase Performance monitoring and caching is turned off. The caller must close the
 * returned stream.
 */
package resources

import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.io.InputStream
import java.net.URL
import java.net.URLConnection

class ResourceLoader {

    fun openResource(path: String): InputStream? {
        val classLoader = ResourceLoader::class.java.classLoader

        return if (classLoader == null) {
            ClassLoader.getSystemResourceAsStream(path)
        } else {
            val url: URL? = classLoader.getResource(path)
            if (url != null) {
                val connection = FirebasePerfUrlConnection.instrument(url.openConnection()) as URLConnection
                connection.useCaches = false
                connection.getInputStream()
            } else {
                null
            }
        }
    }
}
