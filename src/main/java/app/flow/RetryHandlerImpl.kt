package app.flow

import app.gallaza.flow.GallazaMainViewModel

class RetryHandlerImpl(
    private val gallazaMainViewModel: GallazaMainViewModel,
) : RetryHandler
