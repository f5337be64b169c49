/*
 * Declares a PDF upload that takes the model and a SkipAnalysisEnum and returns nothing.
 */
package app.session

import com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model.SkipAnalysisEnum
import com.gallaza.gallazaSdk.idenfycore.networking.models.requestBodies.PdfUploadModel

internal interface PdfUploader {

    fun upload(pdfUploadModel: PdfUploadModel, skipAnalysis: SkipAnalysisEnum)

}
