/*
 * Implements VideoUploadService, storing only a token; it declares no methods.
 */
package face.auth

class VideoUploadServiceImpl(
    private val token: String,
) : VideoUploadService
