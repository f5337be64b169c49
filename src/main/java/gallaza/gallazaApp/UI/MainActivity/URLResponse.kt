package gallaza.gallazaApp.UI.MainActivity

/**
 * The app reads the same redirect-url answer as the SDK.
 */
typealias URLResponse = com.gallaza.gallazaSdk.idenfycore.networking.models.responseBodies.URLResponse
