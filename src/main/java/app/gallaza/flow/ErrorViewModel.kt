/*
 * Turns error identifiers into GallazaError objects and exposes them as LiveData. loadError
 * subscribes on the IO scheduler and switches to the main thread. It maps each identifier through
 * ErrorFactory, or the default message if the stream fails, and writes the result to
 * errorLiveData, which errorResult mirrors. gallazaErrorUiUseCase must be assigned before
 * loadError runs.
 */
package app.gallaza.flow

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.gallaza.gallazaSdk.SdkResponseModels.GallazaError
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import upload.ErrorFactory
import identification.ErrorStateHolder
import logging.Logger
import errors.GallazaErrorMessages as ErrorMessages

class ErrorViewModel(
  private val application: Application,
) {
  lateinit var gallazaErrorUiUseCase: ErrorStateHolder

  val errorLiveData = MutableLiveData<GallazaError>()
  /**
   * Forwards each errorLiveData value, but like any MediatorLiveData it copies values only while
   * errorResult has an active observer.
   */
  val errorResult = MediatorLiveData<GallazaError>().apply { addSource(errorLiveData) { value = it } }

  val disposables = CompositeDisposable()

  fun loadError(): LiveData<GallazaError> {
    disposables.add(
      gallazaErrorUiUseCase.getErrorMessages()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ errorIdentifier ->
          val gallazaError =
            ErrorFactory.createError(errorIdentifier, application.applicationContext)
          setErrorSync(gallazaError)
        }, { throwable ->
          val errorIdentifier = ErrorMessages.defaultErrorMessage()
          val gallazaError =
            ErrorFactory.createError(errorIdentifier, application.applicationContext)
          setErrorSync(gallazaError)
        }),
    )
    return errorResult
  }

  /**
   * postValue lets callers off the main thread report an error, while setErrorSync must be called
   * on the main thread.
   */
  fun postErrorAsync(gallazaError: GallazaError) {
    Logger.error("setGallazaErrorAsyncViewModel")
    errorLiveData.postValue(gallazaError)
  }

  fun setErrorSync(gallazaError: GallazaError) {
    Logger.error("setGallazaErrorSyncViewModel")
    errorLiveData.value = gallazaError
  }
}
