package com.gallaza.gallazaSdk.liveness.idcheck.presentation.models

/**
 * The screen a liveness ID check was started from.
 */
enum class ZoomIdCheckInitializationParentVC {
    CountrySelection,
    DocumentsSelection,
    SplashScreen,
    IdentificationResults,
    ConfirmationView
}
