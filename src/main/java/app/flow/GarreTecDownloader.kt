/*
 * Fetches a country-specific bundle file for a native engine and caches it. load first loads the
 * native library, converts the country code to ISO3, requests the bundle URL, and downloads the
 * file when the response says it exists. The file is then written to the app cache. The callback
 * gets the cached file path, or an empty string on any network, country or file failure; a missing
 * native library instead stores an error and calls nothing.
 */
package app.flow

import android.content.Context
import errors.GallazaErrorMessages
import identification.ErrorStateHolder
import app.network.retry.retryObservableWithDelay
import upload.DispatcherProvider
import io.reactivex.rxjava3.core.Maybe
import com.gallaza.gallazaSdk.api.initialization.GallazaSettingsV2
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.core.domain.models.GarreTecBundleResponse
import com.gallaza.gallazaSdk.countriesselection.ui.model.CountryEnum
import com.gallaza.gallazaSdk.idenfycore.networking.models.requestBodies.AuthTokenRequest
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import com.gallaza.gallazaSdk.networking.domain.utils.apiservies.APIService
import io.reactivex.rxjava3.disposables.CompositeDisposable
import okhttp3.ResponseBody
import java.io.File
import java.io.FileOutputStream

class GarreTecDownloader(
        private val compositeDisposable: CompositeDisposable,
        private val context: Context,
        private val rxJavaUtils: DispatcherProvider,
        private val gallazaSettings: GallazaSettingsV2,
        private val gallazaInternalLoggingHandlerUseCase: GallazaInternalLoggingHandlerUseCase?,
        private val gallazaErrorUiUseCase: ErrorStateHolder,
        private val apiService: APIService
) : GarreTecLoader {

    /**
     * Copies the body into one fixed cache file, overwriting it on every call, and returns its
     * absolute path; a null body or any exception while copying yields an empty string.
     */
    private fun saveBundleToCache(body: ResponseBody?): String {
        val path: String = File(context.cacheDir, "smart_engines.se").absolutePath
        if (body == null) {
            return ""
        }

        try {
            body.byteStream().use { input ->

                FileOutputStream(path).use { output ->
                    val fileReader = ByteArray(4096)
                    var read: Int
                    // Reads up to 4096 bytes per pass until read returns -1; a 10000-byte stream
                    // might copy 4096, 4096 and 1808 bytes.
                    while (true) {
                        read = input.read(fileReader)
                        if (read == -1) break
                        output.write(fileReader, 0, read)
                    }
                    output.flush()
                }
            }
            return path
        } catch (e: Exception) {
            return ""
        }
    }

    override fun load(countryISO: String, result: (String) -> Unit) {
        try {
            // If the native library cannot be loaded, a default error is stored and result is
            // never invoked, so callers must not expect the callback on this path.
            System.loadLibrary("jniidengine")
        } catch (e: UnsatisfiedLinkError) {
            gallazaErrorUiUseCase.errorStore.storeError(GallazaErrorMessages.defaultErrorMessage())
            return
        }
        // An unknown country gives null from findIso3 and falls to the run block, which reports an
        // empty string; otherwise the ISO3 code is uppercased.
        CountryEnum.findIso3(countryISO)?.uppercase()?.let {
            gallazaInternalLoggingHandlerUseCase?.logEvent(
                GallazaLoggingTypeEnum.NETWORKREQEUST.tag, "started - garretec/template-mobile"

            )
            // The request only runs once subscribed below; the subscription goes into the shared
            // CompositeDisposable, so disposing it cancels the chain and result is not called.
            val call = apiService.getGarreTecUrl(
                it,
                AuthTokenRequest(gallazaSettings.authToken))
                .subscribeOn(rxJavaUtils.getIoDispatcher())
            // Both requests go through retryObservableWithDelay with 5 and 5L; only the file
            // download passes true as the last flag. A missing bundle completes empty.
            compositeDisposable.add(
                call.retryObservableWithDelay(5, 5L, false)
                    .flatMapMaybe { urlResponse: GarreTecBundleResponse ->
                        return@flatMapMaybe if (urlResponse.exists == true && urlResponse.url != null) {
                            // Only exists == true with a non-null url starts the download;
                            // anything else completes empty and ends in the onComplete branch.
                            apiService.getGarreTecFile(urlResponse.url!!)
                                .subscribeOn(rxJavaUtils.getIoDispatcher())
                                .retryObservableWithDelay(5, 5L, true)
                                .toMaybe()
                        } else {
                            Maybe.empty()
                        }
                    }
                    .map { body -> saveBundleToCache(body) }
                    .observeOn(rxJavaUtils.getMainDispatcher())
                    .subscribe(
                        { path ->
                            gallazaInternalLoggingHandlerUseCase?.logEvent(
                                GallazaLoggingTypeEnum.NETWORKREQEUST.tag, "finished - garretec/template-mobile"
                            )
                            gallazaInternalLoggingHandlerUseCase?.logEvent(
                                GallazaLoggingTypeEnum.NETWORKREQEUST.tag,
                                "se_bundle exists"
                            )
                            // The path may still be empty here if writing the cache file failed,
                            // even though the exists message was logged.
                            result(path)
                        }, { result("") }, {
                            // Reached when the bundle was absent. Request errors go to the middle
                            // lambda instead, which reports an empty string without logging.
                            gallazaInternalLoggingHandlerUseCase?.logEvent(
                                GallazaLoggingTypeEnum.NETWORKREQEUST.tag, "finished - garretec/template-mobile"
                            )
                            gallazaInternalLoggingHandlerUseCase?.logEvent(
                                GallazaLoggingTypeEnum.NETWORKREQEUST.tag, "se_bundle null"
                            )
                            result("")
                        }
                    )
            )
        } ?: run {
            gallazaInternalLoggingHandlerUseCase?.logEvent(
                GallazaLoggingTypeEnum.NETWORKREQEUST.tag, "ios3 is null"
            )
            result("")
        }
    }
}
