/*
 * Contract for starting observation of face authentication errors.
 */
package app.liveness

internal interface FaceAuthErrorObserver {

    fun observeFaceAuthErrors()
}
