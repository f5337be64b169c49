package app.flow

import app.gallaza.flow.GallazaMainViewModel

class NetworkStateHandlerImpl(
    private val gallazaMainViewModel: GallazaMainViewModel,
) : NetworkStateHandler
