/*
 * A closed set of two singleton identification steps, matched by identity.
 */
package identification.steps

sealed class IdentificationStep {
    object ReadyStep : IdentificationStep()
    object ZoomResultStatus : IdentificationStep()
}
