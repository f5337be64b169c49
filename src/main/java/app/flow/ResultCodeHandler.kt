/*
 * Contract for reacting to an integer result code; ActivityResultHandler implements it.
 */
package app.flow

interface ResultCodeHandler {
    fun onResultCode(resultCode: Int)
}
