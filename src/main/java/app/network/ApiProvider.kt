/*
 * Builds Retrofit service proxies for the SDK backend, each on its own OkHttp client configured
 * from a GallazaSettingsV2. Both public factories go through createRetrofit, which reads the base
 * URL and calls createHttpClient. Depending on the settings, that client pins certificates and
 * logs bodies. Every request carries a Connection: close header and the pool keeps nothing idle,
 * so calls do not reuse connections. The Moshi instance and the logging interceptor are shared by
 * all clients.
 */
package app.network

import com.gallaza.gallazaSdk.api.initialization.GallazaSettingsV2
import com.gallaza.gallazaSdk.api.logging.GallazaSDKLoggingSettings
import com.squareup.moshi.Moshi
import enrollment.EnrollmentApi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import okhttp3.CertificatePinner
import okhttp3.ConnectionPool
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

object ApiProvider {
    private val moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()

    /**
     * One interceptor is shared by every client; BODY level logs headers and full request and
     * response bodies, so it is attached only when logging is FULL.
     */
    private val loggingInterceptor = HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY)

    /**
     * OkHttp accepts the connection when any one of these pins matches a certificate in the served
     * chain, and the pins apply only to the given host name.
     */
    private fun createCertificatePinner(hostname: String): CertificatePinner {
        return CertificatePinner.Builder()
            .add(hostname, "sha256/JSMzqOOrtyOT1kmau6zKhgT676hGgczD5VMdRMyJZFA=")
            .add(hostname, "sha256/w2PRYGJs74IAVywp76tgqTzBJQuAR4F4Z5hY8Ln9zS8=")
            .add(hostname, "sha256/++MBgDH5WGvL9Bcn5Be30cRcL0f5O+NyoXuWtQdX1aI=")
            .add(hostname, "sha256/KwccWaCgrnaw6tsrrSO61FgLacNgG2MMLq8GE6+oP5I=")
            .build()
    }

    private fun createHttpClient(gallazaSettings: GallazaSettingsV2): OkHttpClient {
        return OkHttpClient.Builder()
            // Connection pool that keeps no idle connections
            .connectionPool(ConnectionPool(0, 1, TimeUnit.NANOSECONDS))
            .protocols(listOf(Protocol.HTTP_1_1))
            .connectTimeout(300, TimeUnit.SECONDS)
            .writeTimeout(300, TimeUnit.SECONDS)
            .readTimeout(300, TimeUnit.SECONDS)
            .apply {
                if (gallazaSettings.sslPinning) {
                    // The pinned host is fixed, so when the base URL property points to another
                    // host, no pin is checked for it.
                    certificatePinner(createCertificatePinner("verify.service.example"))
                }
                if (gallazaSettings.gallazaSDKLoggingEnum == GallazaSDKLoggingSettings.GallazaSDKLoggingEnum.FULL) {
                    addInterceptor(loggingInterceptor)
                }
            }
            .retryOnConnectionFailure(true)
            .addNetworkInterceptor { chain -> addConnectionCloseHeader(chain) }
            .build()
    }

    /**
     * Registered as a network interceptor, so it runs on each network attempt, including retries
     * and redirects.
     */
    private fun addConnectionCloseHeader(chain: Interceptor.Chain): Response {
        val newRequest = chain.request().newBuilder()
            .addHeader("Connection", "close")
            .build()
        return chain.proceed(newRequest)
    }

    /**
     * Each call builds a new Retrofit and client, so the settings and the base URL are read at
     * that moment; later changes do not affect a service already created.
     */
    fun createApiService(gallazaSettings: GallazaSettingsV2): ApiService {
        return createRetrofit(gallazaSettings).create(ApiService::class.java)
    }

    /**
     * The liveness enrollment and ID check calls, on a client built the same way.
     */
    fun createEnrollmentApi(gallazaSettings: GallazaSettingsV2): EnrollmentApi {
        return createRetrofit(gallazaSettings).create(EnrollmentApi::class.java)
    }

    /**
     * The base URL is the setting "gallaza.backend.url" (a system property) when given, else the
     * production backend.
     */
    private fun createRetrofit(gallazaSettings: GallazaSettingsV2): Retrofit {
        return Retrofit.Builder()
            .baseUrl(System.getProperty("gallaza.backend.url", "https://verify.service.example/"))
            .client(createHttpClient(gallazaSettings))
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .addConverterFactory(MoshiConverterFactory.create(moshi).asLenient())
            .addCallAdapterFactory(RxJava3CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .build()
    }
}
