package app.flow

import app.gallaza.flow.GallazaMainViewModel

class ScreenStateObserverImpl(
    private val gallazaMainViewModel: GallazaMainViewModel,
) : ScreenStateObserver
