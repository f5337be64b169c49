package liveness

import app.gallaza.flow.GallazaMainViewModel
import io.reactivex.rxjava3.subjects.BehaviorSubject

/**
 * The main flow's state around the FaceTec screens: the progress shown while the ID check's face
 * scan starts, and whether the liveness scan has been shown again.
 */
class ScanNavigator(private val viewModel: GallazaMainViewModel) {
    val loadingState: BehaviorSubject<Boolean> = BehaviorSubject.create()

    var showAgainScanKnow = false
        private set

    fun setLoadingEnabled(enabled: Boolean) {
        viewModel.setLoadingVisible(enabled)
    }

    fun setShowAgainScanKnow(show: Boolean) {
        showAgainScanKnow = show
    }
}
