/*
 * Holds an app id, expiry date and key, and describe renders them as name = value lines, each
 * ending with a newline.
 */
package app.passport

class DocumentCredentials(
    private val expiryDate: String,
    private val key: String,
    private val appId: String
) {
    fun describe(): String {
        val descriptions: MutableList<String> = ArrayList()
        descriptions.add( "appId = $appId")
        descriptions.add("expiryDate = $expiryDate")
        descriptions.add("key = $key")
        return descriptions.joinToString("\n") + "\n"
    }
}
