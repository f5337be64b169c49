package steps

import gallaza.gallazaApp.Networking.Status

/**
 * The upload status of one step of the session.
 */
class StepStatus(val step: String, var status: Status)
