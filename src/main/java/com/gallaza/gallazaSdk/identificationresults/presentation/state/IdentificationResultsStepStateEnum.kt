package com.gallaza.gallazaSdk.identificationresults.presentation.state

/**
 * A step on the results screen: still being checked, passed, or to be taken again.
 */
enum class IdentificationResultsStepStateEnum {
    LOADING,
    SUCCESS,
    ERROR
}
