/*
 * Holds the UI state of the photo capture and verification screens as LiveData. One-shot signals
 * such as loading, navigation, retake, preview and confirmation are wrapped in ConsumableEvent so
 * each is handled once. Lasting flags such as visibility, button presses and the image URI are
 * plain values. Several fields pair a read-only LiveData view with the mutable one. Every setter
 * here uses setValue, so it must be called on the main thread.
 */
package app.gallaza.flow

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.lifecycle.ConsumableEvent
import app.lifecycle.setInitialValue
import analysis.PhotoResultState
import analysis.PhotoUploadState
import navigation.NavigationEvent
import navigation.PreviewState

class VerificationUiState {
    val loadingEvent = MutableLiveData<ConsumableEvent<Boolean>>()
    val navigationEvent = MutableLiveData<ConsumableEvent<NavigationEvent>>()
    val previewState = MutableLiveData<PreviewState>()
    val showImageLayout = MutableLiveData<Boolean>()
    val errorVisible = MutableLiveData<Boolean>()
    val progressVisible = MutableLiveData<Boolean>()
    /**
     * Only this class can replace the holder; outside code changes the value through
     * setImageViewResultFullSize.
     */
    var imageViewResultFullSize = MutableLiveData<Boolean>()
        private set
    val nextButtonPressed = MutableLiveData<Boolean>()
    var retakeEvent = MutableLiveData<ConsumableEvent<Boolean>>()
        private set
    val retakeButtonPressed = MutableLiveData<Boolean>()
    private val extraFlag = MutableLiveData<Boolean>()

    val saveFragments = MutableLiveData<Boolean>().setInitialValue(false)

    val imageUri = MutableLiveData<Uri>()

    val errorVisibleLive: LiveData<Boolean> get() = errorVisible

    val imageViewResultFullSizeLive: LiveData<Boolean> get() = imageViewResultFullSize

    val nextButtonPressedLive: LiveData<Boolean> get() = nextButtonPressed

    val imageUriLiveData: LiveData<Uri> get() = imageUri

    val retakeButtonPressedLive: LiveData<Boolean> get() = retakeButtonPressed

    val saveFragmentsLiveData: LiveData<Boolean> get() = saveFragments

    val progressLive: LiveData<Boolean> get() = progressVisible

    /**
     * The nullable setters pass null through, which clears the held value and delivers null to
     * observers.
     */
    fun setShowImageLayout(showImageLayoutVisibility: Boolean?) {
        showImageLayout.value = showImageLayoutVisibility
    }

    fun setProgressVisible(value: Boolean) {
        progressVisible.value = value
    }

    /**
     * Builds a fresh event on each call, so each retake signal can be consumed once even when the
     * same flag is posted twice.
     */
    fun postRetakeEvent(retakeVisibilityVisible: Boolean) {
        retakeEvent.value = ConsumableEvent(retakeVisibilityVisible)
    }

    fun setImageViewResultFullSize(value: Boolean?) {
        imageViewResultFullSize.value = value
    }

    fun setNextButtonPressed(value: Boolean?) {
        nextButtonPressed.value = value
    }

    fun setImageUri(uri: Uri?) {
        imageUri.value = uri
    }

    fun setRetakeButtonPressed(value: Boolean?) {
        retakeButtonPressed.value = value
    }

    fun setSaveFragments(value: Boolean?) {
        saveFragments.value = value
    }

    // The photo upload's progress and its failed verdict, shown by the photo result screens.
    val photoUploadState = MutableLiveData<ConsumableEvent<PhotoUploadState>>()
    /**
     * Nullable, so setting null clears an earlier failure for observers.
     */
    val photoUploadError = MutableLiveData<PhotoResultState?>()
    val scanningDone = MutableLiveData<Boolean>()
    val showImagePreviewEvent = MutableLiveData<ConsumableEvent<Boolean>>()
    val imageConfirmedEvent = MutableLiveData<ConsumableEvent<Boolean>>()

    /**
     * A plain flag rather than an event, so a new observer still receives the last value.
     */
    fun setScanningDone(done: Boolean) {
        scanningDone.value = done
    }
}
