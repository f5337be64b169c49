/*
 * Starts an identification session with the auth token from the settings passed to initialize and
 * registers the work on the shared library disposable. When the session starter calls back, the
 * caller's callback runs first, and only a true result then publishes a true loadingState event.
 */
package app.gallaza.flow

import androidx.lifecycle.MutableLiveData
import com.gallaza.gallazaSdk.api.initialization.GallazaSettingsV2
import app.lifecycle.ConsumableEvent
import identification.flow.SessionStarter
import io.reactivex.rxjava3.disposables.CompositeDisposable

class StartSessionViewModel {
  private lateinit var gallazaSettings: GallazaSettingsV2
  lateinit var startIdentificationSessionToAPIUseCase: SessionStarter

  private lateinit var libraryLifecycleDisposable: CompositeDisposable

  /**
   * Only ever set to true, after a successful start.
   */
  val loadingState = MutableLiveData<ConsumableEvent<Boolean>>()

  fun initialize(
    gallazaSettings: GallazaSettingsV2,
    libraryLifecycleDisposable: CompositeDisposable,
  ) {
    this.gallazaSettings = gallazaSettings
    this.libraryLifecycleDisposable = libraryLifecycleDisposable
  }

  /**
   * Requires initialize first, since gallazaSettings and the disposable are lateinit.
   */
  fun startSession(callback: () -> Unit) {
    startIdentificationSessionToAPIUseCase
      .startSession(
        gallazaSettings.authToken,
        libraryLifecycleDisposable,
      ) {
        callback()
        if (it) {
          loadingState.value = ConsumableEvent(true)
        }
      }
  }
}
