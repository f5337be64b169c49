/*
 * Contract for showing a screen and tearing it down on destroy.
 */
package app.flow

interface ScreenController {
    fun showScreen()
    fun onDestroy()
}
