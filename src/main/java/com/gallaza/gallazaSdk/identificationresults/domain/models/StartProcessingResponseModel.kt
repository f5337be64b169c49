package com.gallaza.gallazaSdk.identificationresults.domain.models

/**
 * The backend's answer to starting processing: whether the SDK should finish without waiting for
 * the result.
 */
class StartProcessingResponseModel(val skipWaitingForResults: Boolean = false)
