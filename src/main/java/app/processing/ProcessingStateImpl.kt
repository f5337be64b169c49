/*
 * Keeps an enabled flag, an optional front processing id and a counter in plain mutable fields,
 * starting as false, null and zero.
 */
package app.processing

internal class ProcessingStateImpl : ProcessingState {

    private var enabled: Boolean = false
    private var frontProcessingId: String? = null
    private var counter: Int = 0

    override fun incrementCounter() {
        counter++
    }

    override fun matchesFrontProcessingId(frontProcessingId: String): Boolean {
        // Stays false until setFrontProcessingId is called, because the stored id starts null.
        return frontProcessingId == this.frontProcessingId
    }

    override fun isCounterAtLimit(): Boolean {
        // Exact equality: true only at 10, so a count past 10 reads false again.
        return counter == 10
    }

    override fun resetCounter() {
        counter = 0
    }

    override fun isEnabled(): Boolean = enabled

    override fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    override fun setFrontProcessingId(frontProcessingId: String) {
        this.frontProcessingId = frontProcessingId
    }

}
