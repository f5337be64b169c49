package app.flow

import app.gallaza.flow.GallazaMainViewModel

class ScreenStateObserverImpl(
    private val gallazaMainViewModel: GallazaMainViewModel,
) : ScreenStateObserver {

    /**
     * The camera screen was left by its back button: the flow goes where the camera session's back
     * action leads.
     */
    override fun execute() = BackActionHandler(gallazaMainViewModel).handleBack()
}
