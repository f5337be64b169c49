package app.upload

/**
 * The upload of a step's photo through a presigned storage address. The photo upload handler
 * holds one beside the legacy uploader, which does the uploads.
 */
internal interface PhotoUploadStrategy
