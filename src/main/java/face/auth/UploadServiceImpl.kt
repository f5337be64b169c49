/*
 * Implements UploadService, storing only a token; it declares no methods.
 */
package face.auth

class UploadServiceImpl(
    private val token: String,
) : UploadService
