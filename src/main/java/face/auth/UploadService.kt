package face.auth

/**
 * Uploads the captured photos.
 */
interface UploadService
