package flow

/**
 * Reacts to failed uploads.
 */
interface UploadErrorHandler
