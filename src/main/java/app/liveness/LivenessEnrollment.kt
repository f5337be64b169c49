/*
 * Contract for sending a liveness check and reporting its outcome through a nullable Boolean
 * callback.
 */
package app.liveness

import com.gallaza.gallazaSdk.idenfycore.networking.models.requestBodies.LivenessCheck

interface LivenessEnrollment {
    fun submitLiveness(
        livenessCheck: LivenessCheck,
        callback: (Boolean?) -> Unit
    )
}
