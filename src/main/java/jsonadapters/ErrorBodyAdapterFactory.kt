package jsonadapters

import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

/**
 * The JSON adapters of the backend's error bodies.
 */
typealias ErrorBodyAdapterFactory = KotlinJsonAdapterFactory
