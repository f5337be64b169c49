package app.network

import com.gallaza.gallazaSdk.api.initialization.GallazaSettingsV2
import com.gallaza.gallazaSdk.api.logging.GallazaSDKLoggingSettings
import com.squareup.moshi.Moshi
import el.t_2
import fl.g_2
import java.util.concurrent.TimeUnit
import qk.a0_2
import qk.d0_2
import qk.e0_2
import qk.h_2
import qk.i0
import qk.l_2
import rf.b_2

object ApiProvider {
    private val moshi = Moshi.Builder()
        .add(b_2())
        .build()

    private val loggingInterceptor = al.a_2().d(al.a_2.a_3.BODY)

    private fun createCertificatePinner(hostname: String): h_2 {
        return h_2.a_2()
            .a(hostname, "sha256/JSMzqOOrtyOT1kmau6zKhgT676hGgczD5VMdRMyJZFA=")
            .a(hostname, "sha256/w2PRYGJs74IAVywp76tgqTzBJQuAR4F4Z5hY8Ln9zS8=")
            .a(hostname, "sha256/++MBgDH5WGvL9Bcn5Be30cRcL0f5O+NyoXuWtQdX1aI=")
            .a(hostname, "sha256/KwccWaCgrnaw6tsrrSO61FgLacNgG2MMLq8GE6+oP5I=")
            .b()
    }

    private fun createHttpClient(gallazaSettings: GallazaSettingsV2): d0_2 {
        return d0_2.b_2()
            // Connection pool that keeps no idle connections
            .f(l_2(0, 1, TimeUnit.NANOSECONDS))
            .g(listOf(e0_2.HTTP_1_1))
            .e(300, TimeUnit.SECONDS)
            .j(300, TimeUnit.SECONDS)
            .h(300, TimeUnit.SECONDS)
            .apply {
                // All four pins are bound to the same host as the base URL and apply only when
                // sslPinning is enabled.
                if (gallazaSettings.sslPinning) {
                    d(createCertificatePinner("verify.service.example"))
                }
                // The body-level logging interceptor is added only for FULL logging; any other
                // setting adds none.
                if (gallazaSettings.gallazaSDKLoggingEnum == GallazaSDKLoggingSettings.GallazaSDKLoggingEnum.FULL) {
                    a(loggingInterceptor)
                }
            }
            .i(true)
            .b { chain -> addConnectionCloseHeader(chain) }
            .c()
    }

    /**
     * Every request is sent with "Connection: close", in line with the pool that keeps no idle
     * connections.
     */
    private fun addConnectionCloseHeader(chain: a0_2.a_2): i0 {
        val newRequest = chain.u().g()
            .a("Connection", "close")
            .b()
        return chain.e(newRequest)
    }

    /**
     * Each call builds a new client from the given settings, so changed settings affect only
     * services created afterwards.
     */
    fun createApiService(gallazaSettings: GallazaSettingsV2): ApiService {
        return t_2.b_2()
            .c("https://verify.service.example/")
            .g(createHttpClient(gallazaSettings))
            .a(g_2.d())
            .b(gl.a_2.g(moshi).f())
            .a(g_2.e(yg.a_2.b()))
            .e()
            .b(ApiService::class.java)
    }
}
