/*
 * Looks up Throwable's suppressed-exception methods by reflection and provides an overridable
 * Random factory. The file-level suppression lets this code reference FallbackThreadLocalRandom,
 * which the Kotlin standard library marks internal.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package exceptions

import java.lang.reflect.Method
import kotlin.random.FallbackThreadLocalRandom
import kotlin.random.Random

open class SuppressedExceptionHelper {

    // Throwable's suppressed-exception methods, looked up by reflection
    private object ReflectionCache {
        /**
         * Takes the first public addSuppressed overload whose last parameter is Throwable, or null
         * if none matches.
         */
        val addSuppressedMethod: Method? =
            Throwable::class.java.methods.firstOrNull { method ->
                method.name == "addSuppressed" && method.parameterTypes.lastOrNull() == Throwable::class.java
            }

        val getSuppressedMethod: Method? =
            Throwable::class.java.methods.firstOrNull { method ->
                method.name == "getSuppressed"
            }
    }

    open fun addSuppressedException(cause: Throwable, exception: Throwable) {
        // If the method was not found, the safe call skips the invocation and the exception is
        // silently not attached.
        ReflectionCache.addSuppressedMethod?.invoke(cause, exception)
    }

    /**
     * Open so subclasses can supply a different Random.
     */
    open fun createStrategy(): Random {
        // A new instance is returned on every call rather than being cached.
        return FallbackThreadLocalRandom()
    }
}
