/*
 * Declares the contract for sending one Base64-encoded step photo with its skip-analysis flag.
 */
package app.upload

import com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model.SkipAnalysisEnum

internal interface LegacyPhotoUploader {
    fun uploadPhoto(base64String: String, step: String, isImageUploaded: Boolean, skipAnalysis: SkipAnalysisEnum)
}
