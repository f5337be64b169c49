package face.auth

/**
 * Uploads the recorded videos.
 */
interface VideoUploadService
