package com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model.event

/**
 * Where back leads from the camera session: the screen before it, or out of the SDK.
 */
enum class HandleBackActionFromCameraSessionEnum {
    CloseSDK,
    NavigateToConfirmationView,
    NavigateToCountrySelection,
    NavigateToDocumentSelection,
    NavigateToProviderSelection,
    NavigateToQuestionnaire
}
