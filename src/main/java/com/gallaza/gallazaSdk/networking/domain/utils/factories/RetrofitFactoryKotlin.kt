/*
 * Builds an APIService on a fresh OkHttp client for each call, configured from the given settings.
 * The client keeps no idle connections, speaks only HTTP/1.1, uses 300-second timeouts and sends a
 * Connection: close header, with optional certificate pinning and optional body logging. The Moshi
 * instance and logging interceptor are created once and shared by every service this object
 * builds.
 */
package com.gallaza.gallazaSdk.networking.domain.utils.factories

import adapters.ModelAdapterFactory

import com.gallaza.gallazaSdk.api.initialization.GallazaSettingsV2
import com.gallaza.gallazaSdk.api.logging.GallazaSDKLoggingSettings
import com.gallaza.gallazaSdk.networking.domain.utils.apiservies.APIService
import com.squareup.moshi.Moshi

import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import okhttp3.CertificatePinner
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

object RetrofitFactoryKotlin{
    val moshi: Moshi = Moshi.Builder().add(ModelAdapterFactory()).build()
    /**
     * BODY level logs headers and bodies, and it is attached only when logging is FULL.
     */
    val interceptor: HttpLoggingInterceptor = HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY)

    /**
     * OkHttp accepts a connection to the host if any one of these pins matches a certificate in
     * its chain.
     */
    private fun makeCertificatePinner(host: String): CertificatePinner {
        return CertificatePinner.Builder()
            .add(host, "sha256/JSMzqOOrtyOT1kmau6zKhgT676hGgczD5VMdRMyJZFA=")
            .add(host, "sha256/w2PRYGJs74IAVywp76tgqTzBJQuAR4F4Z5hY8Ln9zS8=")
            .add(host, "sha256/++MBgDH5WGvL9Bcn5Be30cRcL0f5O+NyoXuWtQdX1aI=")
            .add(host, "sha256/KwccWaCgrnaw6tsrrSO61FgLacNgG2MMLq8GE6+oP5I=")
            .build()
    }

    private fun makeOkHttpClient(gallazaSettings: GallazaSettingsV2): OkHttpClient {
        // A pool that keeps zero idle connections with a one-nanosecond keep-alive, together with
        // the Connection: close header below, makes each request open its own connection.
        val builder = OkHttpClient.Builder()
            .connectionPool(ConnectionPool(0, 1, TimeUnit.NANOSECONDS))
            .protocols(listOf(Protocol.HTTP_1_1))
            .connectTimeout(300L, TimeUnit.SECONDS)
            .writeTimeout(300L, TimeUnit.SECONDS)
            .readTimeout(300L, TimeUnit.SECONDS)

        // Pins cover only the host verify.example, so a base URL that the system property points
        // elsewhere is not pinned.
        if (gallazaSettings.sslPinning) {
            val certificatePinner: CertificatePinner = makeCertificatePinner("verify.example")
            builder.certificatePinner(certificatePinner)
        }

        if (gallazaSettings.gallazaSDKLoggingEnum == GallazaSDKLoggingSettings.GallazaSDKLoggingEnum.FULL)
            builder.addInterceptor(interceptor)
        // As a network interceptor, this adds the header to each request actually sent, including
        // retries and redirects.
        builder.retryOnConnectionFailure(true).addNetworkInterceptor { chain ->
            chain.proceed(
                chain.request().newBuilder().addHeader("Connection", "close").build()
            )
        }
        return builder.build()
    }

    fun makeRetrofitService(gallazaSettings: GallazaSettingsV2): APIService {
        val builder = Retrofit.Builder().apply {
            // The setting "gallaza.backend.url" (a system property) names another backend.
            baseUrl(System.getProperty("gallaza.backend.url", "https://verify.example/"))
            client(makeOkHttpClient(gallazaSettings))
            // Retrofit uses the first call adapter that accepts a return type, so create() is tried
            // before createWithScheduler(...).
            addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            // Lenient parsing lets Moshi accept JSON that strict parsing would reject.
            addConverterFactory(MoshiConverterFactory.create(moshi).asLenient())
            addCallAdapterFactory(RxJava3CallAdapterFactory.createWithScheduler(Schedulers.io()))
        }
        return builder.build().create(APIService::class.java)
    }
}
