/*
 * Tracks the upload status of each identification step and publishes it with an overall progress
 * percentage through a LiveData. setUploadedPhotos fixes how many steps are expected; each
 * updatePhotoStatus call records one step in a map keyed by step name, recomputes progress and
 * posts InProgress or UploadsFinished. clearState and finishUploads use setValue, so they belong
 * on the main thread, while updatePhotoStatus uses postValue.
 */
package app.results

import androidx.lifecycle.MutableLiveData
import app.ids.ResourceIds
import app.lifecycle.setInitialValue
import com.gallaza.gallazaSdk.idenfycore.models.documentTypeData.Step
import com.gallaza.gallazaSdk.identificationresults.presentation.state.IdentificationResultsUIViewModelState
import com.gallaza.gallazaSdk.identificationresults.presentation.state.IdentificationResultsUploadedPhotosState
import com.gallaza.gallazaSdk.identificationresults.presentation.state.IdentificationResultsUploadedPhotosState.IdentificationResultsStatus
import documents.DocumentStep
import uistate.IdentificationResultsUIData

class UploadedPhotosStoreImpl : UploadedPhotosStore {
    /**
     * Only its size is read; it defines how many steps make up all uploads.
     */
    lateinit var uploadsStepsList: List<DocumentStep>
    private var photosState = IdentificationResultsUIData(mutableMapOf())

    /**
     * Starts holding Reset with an empty map, so observers have a value before any update.
     */
    private val stateLiveData =
        MutableLiveData<IdentificationResultsUIViewModelState<IdentificationResultsUIData>>()
            .setInitialValue(IdentificationResultsUIViewModelState.Reset(IdentificationResultsUIData(mutableMapOf())))

    override fun setUploadedPhotos(uploadedPhotos: List<DocumentStep>) {
        this.uploadsStepsList = uploadedPhotos
    }

    override fun updatePhotoStatus(step: String, status: IdentificationResultsStatus) {
        // Nothing to track until the list of upload steps is known
        if (!this::uploadsStepsList.isInitialized) {
            return
        }

        // Picks the loading icon for the step name; the second utility bill matches on jsonName
        // rather than toString, so callers must pass that form, and unknown names fall back to the
        // default icon.
        val stepResource = when (step) {
            Step.PASSPORT_COVER.toString() -> ResourceIds.passportCoverIcon
            Step.UTILITY_BILL.toString() -> ResourceIds.utilityBillIcon
            Step.SECOND_UTILITY_BILL.jsonName -> ResourceIds.secondUtilityBillIcon
            Step.FRONT.toString() -> ResourceIds.frontIcon
            Step.BACK.toString() -> ResourceIds.backIcon
            Step.FACE.toString() -> ResourceIds.faceIcon
            Step.LIVENESS.toString() -> ResourceIds.livenessIcon
            Step.NFC.toString() -> ResourceIds.defaultStepIcon
            Step.MIRALIA.toString() -> ResourceIds.defaultStepIcon
            else -> ResourceIds.defaultStepIcon
        }

        // Statuses other than LOADING and SUCCESS leave the map unchanged but still repost the
        // recomputed state.
        when (status) {
            IdentificationResultsStatus.LOADING -> {
                photosState.photos[step] = IdentificationResultsUploadedPhotosState.Loading(
                    stepResource
                )
            }

            IdentificationResultsStatus.SUCCESS -> {
                photosState.photos[step] = IdentificationResultsUploadedPhotosState.Success(
                    ResourceIds.uploadSuccessIcon
                )
            }

            else -> {
            }
        }

        val uploadCount = uploadsStepsList.size
        // Integer division: with 3 steps each counts 33, so three successes give progress 99, not
        // 100.
        val stepProgress = 100 / uploadCount

        var successfulUploads = 0
        var totalProgress = 0

        for (step in photosState.photos.keys) {
            when (val state = photosState.photos[step]) {
                is IdentificationResultsUploadedPhotosState.Success -> {
                    // A success counts only once the map holds as many entries as there are
                    // expected steps; with 3 expected and 2 recorded successes, progress stays 0.
                    if (uploadCount == photosState.photos.keys.size) {
                        successfulUploads++
                        totalProgress += stepProgress
                    }
                }

                is IdentificationResultsUploadedPhotosState.Error -> {
                }

                is IdentificationResultsUploadedPhotosState.Loading -> {
                }
            }
        }

        // With 3 expected and 3 recorded successes this posts UploadsFinished with progress 99;
        // any shortfall posts InProgress.
        if (successfulUploads == uploadCount) {
            stateLiveData.postValue(
                IdentificationResultsUIViewModelState.UploadsFinished(
                    photosState.copy(
                        progress = totalProgress
                    )
                )
            )
        } else {
            stateLiveData.postValue(
                IdentificationResultsUIViewModelState.InProgress(
                    photosState.copy(
                        progress = totalProgress
                    )
                )
            )
        }
    }

    override fun getState(): MutableLiveData<IdentificationResultsUIViewModelState<IdentificationResultsUIData>> {
        return stateLiveData
    }

    /**
     * Observers see Reset followed by UploadsFinished with an empty map and progress 100.
     */
    override fun finishUploads() {
        clearState()
        stateLiveData.setValue(
            IdentificationResultsUIViewModelState.UploadsFinished(
                IdentificationResultsUIData(
                    hashMapOf(), 100
                )
            )
        )
    }

    override fun clearState() {
        photosState =
            IdentificationResultsUIData(
                mutableMapOf()
            )
        stateLiveData.setValue(IdentificationResultsUIViewModelState.Reset(photosState))
    }

    /**
     * Empties the map in place without posting; copy() is shallow, so previously posted states
     * that share this map see it emptied too.
     */
    override fun clearPhotos() {
        photosState.photos.clear()
    }
}
