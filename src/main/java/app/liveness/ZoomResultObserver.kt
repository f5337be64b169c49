/*
 * Contract for starting observation of liveness scan results.
 */
package app.liveness

interface ZoomResultObserver {
    fun observeZoomResults()
}
