/*
 * Ends the face authentication screen by handing the stored FaceAuthenticationResult back to the
 * caller. deliverResult reads the result from the shared FaceAuthenticationResultHolder, so a
 * result must be written there before it is called. observeAuthToken cancels the session on the
 * server. On either success or error, it writes an EXIT result into the holder and then calls
 * deliverResult. The context must be a FaceAuthenticationActivity, because both paths cast it to
 * finish the screen.
 */
package face.auth

import android.content.Context
import android.content.Intent
import app.network.retry.retryObservableWithDelay
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import com.gallaza.gallazaSdk.api.initialization.GallazaSettingsV2
import com.gallaza.gallazaSdk.api.response.FaceAuthenticationResult
import com.gallaza.gallazaSdk.api.response.FaceAuthenticationStatus
import com.gallaza.gallazaSdk.faceauthentication.view.FaceAuthenticationActivity
import logging.Logger
import face.authentication.FaceAuthenticationResultHolder
import io.reactivex.rxjava3.disposables.CompositeDisposable
import upload.DispatcherProvider

internal class FaceAuthenticationResultDelivery(
    private val context: Context,
    private var gallazaSettingsV2: GallazaSettingsV2,
    private var rxJavaUtils: DispatcherProvider,
    private var compositeDisposable: CompositeDisposable,
    private val storeFaceAuthenticationCallbackStatusImpl: FaceAuthenticationResultHolder,
    private val cancelFaceAuthenticationUseCase: CancelFaceAuthenticationUseCase
) {
    fun deliverResult() {
        // The holder's current value is read here, so whatever was stored last is what the caller
        // receives.
        val faceAuthenticationResult = storeFaceAuthenticationCallbackStatusImpl.result

        Logger.debug(
            "CallbacksDeliveryUseCaseImpl",
            "faceAuthenticationResult:${faceAuthenticationResult.faceAuthenticationStatus}"
        )
        // The result travels as an extra under "GALLAZA_FACE_AUTHENTICATION_RESULT", paired with
        // GALLAZA_FACE_AUTHENTICATION_RESULT_CODE.
        Intent().also {
            it.putExtra(
                "GALLAZA_FACE_AUTHENTICATION_RESULT",
                faceAuthenticationResult
            )
            (context as FaceAuthenticationActivity).setResult(
                GallazaController.GALLAZA_FACE_AUTHENTICATION_RESULT_CODE,
                it
            )
            // The activity finishes right after setResult, so the caller gets this result once the
            // screen closes.
            context.finish()
        }

    }

    // Cancels the session on the server, then reports EXIT whether the call succeeded or not.
    fun observeAuthToken() {
        // The subscription is added to the shared composite, so disposing that composite drops the
        // pending cancel call and stops it from delivering a result.
        compositeDisposable.add(
            cancelFaceAuthenticationUseCase.cancel(
                gallazaSettingsV2.authToken
            ).retryObservableWithDelay(5, 5L, false)
                .subscribeOn(rxJavaUtils.getIoDispatcher())
                .observeOn(rxJavaUtils.getMainDispatcher())
                .subscribe(
                    {
                        // The EXIT result is stored before deliverResult runs, because
                        // deliverResult reads it back from the holder.
                        storeFaceAuthenticationCallbackStatusImpl.result = FaceAuthenticationResult(
                            faceAuthenticationStatus = FaceAuthenticationStatus.EXIT
                        )
                        deliverResult()
                    },
                    {
                        storeFaceAuthenticationCallbackStatusImpl.result = FaceAuthenticationResult(
                            faceAuthenticationStatus = FaceAuthenticationStatus.EXIT
                        )
                        deliverResult()
                    }
                )
        )
    }
}
