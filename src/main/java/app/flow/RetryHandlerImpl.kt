package app.flow

import app.gallaza.flow.GallazaMainViewModel

class RetryHandlerImpl(
    private val gallazaMainViewModel: GallazaMainViewModel,
) : RetryHandler {

    /** The steps the results ask to retake are captured again. */
    override fun execute() = RetakeStepsHandler(gallazaMainViewModel).retry()
}
