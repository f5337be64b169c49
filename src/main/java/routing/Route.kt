package routing

import com.gallaza.gallazaSdk.liveness.idcheck.presentation.models.ZoomIdCheckInitializationParentVC

/**
 * Where the flow goes after document selection: straight on (selection skipped), the default
 * next screen, or the liveness ID check started from the given screen.
 */
sealed class Route {
    object Skipped : Route()
    object Default : Route()
    class ZoomIdCheck(val parent: ZoomIdCheckInitializationParentVC) : Route()
}
