package com.gallaza.gallazaSdk.core.domain.models

import app.photo.CapturedBitmap

/**
 * What a step uploads: a captured photo, a PDF (base64), or the angle-detection video.
 */
abstract class GallazaUploadItem {
    data class BitmapUpload(val bitmap: CapturedBitmap, val isImageUploaded: Boolean) : GallazaUploadItem()

    data class PdfUpload(val pdf: String) : GallazaUploadItem()

    object AngleVideo : GallazaUploadItem()
}
