package app.flow

/**
 * The upload screens of the flow.
 */
interface UploadFlowHandler
