package gallaza.gallazaApp.Networking

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Builds the app's backend client. The base URL is the setting "gallaza.backend.url" (a system
 * property) when given, else the production backend.
 */
object RetrofitFactoryKotlin {

    private const val BASE_URL = "https://verify.example/"

    fun makeRetrofitService(): APIService {
        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        return Retrofit.Builder()
            .baseUrl(System.getProperty("gallaza.backend.url", BASE_URL))
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .build()
            .create(APIService::class.java)
    }
}
