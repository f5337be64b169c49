package gallaza.gallazaApp.UI.MainActivity

/**
 * The answer of identification/get/redirect-url: where to send the user, or whether the
 * identification succeeded.
 */
class URLResponse {
    var redirectUrl: String? = null
    var success: Boolean? = null
}
