/*
 * Creates one ButtonState stream together with the object, and each emit method pushes a freshly
 * built state instance into it on every call.
 */
package app.state

import app.cropping.ButtonState
import app.stream.IdentificationResultStream

class ScreenStateSourceImpl : ScreenStateSource {

    override val stateRelay = IdentificationResultStream.create<ButtonState>()

    override fun emitFirstState() {
        stateRelay.emit(ButtonState.ScreenStateFirst())
    }

    override fun emitSecondState() {
        stateRelay.emit(ButtonState.ScreenStateSecond())
    }

    override fun emitThirdState() {
        stateRelay.emit(ButtonState.ScreenStateThird())
    }

}
