/*
 * Callback that receives a captured step's base64 image and upload flags for sending on.
 */
package app.upload

import com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model.SkipAnalysisEnum

internal interface PhotoUploadCallback {
    fun onStepUploaded(
        step: String,
        base64: String,
        isImageUploaded: Boolean,
        skipAnalysisEnum: SkipAnalysisEnum
    )
}
