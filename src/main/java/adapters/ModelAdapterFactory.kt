package adapters

import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

/**
 * The JSON adapters of the SDK's network models: Kotlin classes are read and written through
 * their constructors and properties.
 */
typealias ModelAdapterFactory = KotlinJsonAdapterFactory
