package face.auth

/**
 * Where the captured files are uploaded.
 */
interface UploadRepository
