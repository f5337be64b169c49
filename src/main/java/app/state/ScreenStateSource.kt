/*
 * Exposes a ButtonState stream and three methods, each of which pushes one state.
 */
package app.state

import app.cropping.ButtonState
import app.stream.IdentificationResultStream

interface ScreenStateSource {

    val stateRelay: IdentificationResultStream<ButtonState>

    fun emitFirstState()
    fun emitSecondState()
    fun emitThirdState()

}
