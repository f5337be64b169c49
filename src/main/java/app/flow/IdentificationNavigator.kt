package app.flow

import androidx.appcompat.app.AppCompatActivity
import app.gallaza.flow.GallazaMainViewModel
import app.session4.SessionState
import navigation2.Router

/**
 * Moves through the identification's screens.
 */
class IdentificationNavigator(
    private val activity: AppCompatActivity,
    private val gallazaMainViewModel: GallazaMainViewModel,
    private val identificationData: SessionState?,
    private val router: Router,
    private val documentSelectionHandler: DocumentSelectionHandler,
)
