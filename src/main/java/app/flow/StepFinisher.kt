package app.flow

/**
 * Leaves the capture screens that are left over, going back to the start of the flow.
 */
interface StepFinisher {
    fun finish()
}
