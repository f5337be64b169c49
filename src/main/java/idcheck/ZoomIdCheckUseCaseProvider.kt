package idcheck

import app.liveness2.LivenessIdCheckStarter

/**
 * Hands out the liveness ID check's starter: to start a check, to reach the running one, and to
 * go on after its result dialog.
 */
class ZoomIdCheckUseCaseProvider(
    private val livenessIdCheckStarter: LivenessIdCheckStarter
) {
    fun getStarter(): LivenessIdCheckStarter = livenessIdCheckStarter
}
