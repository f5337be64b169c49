package di

import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import com.gallaza.gallazaSdk.networking.domain.utils.apiservies.APIService
import com.gallaza.gallazaSdk.networking.domain.utils.factories.RetrofitFactoryKotlin

/**
 * The SDK's backend client, made for the settings of the identification being started.
 */
class NetworkModule private constructor() {

    fun apiService(): APIService = RetrofitFactoryKotlin.makeRetrofitService(GallazaController.getInstance().settings)

    companion object {
        private val instance = NetworkModule()

        @JvmStatic
        fun getInstance(): NetworkModule = instance
    }
}
