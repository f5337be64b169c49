/*
 * Holds an immutable integer width and height, with no other behaviour.
 */
package app.camera.view

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
class Size2(
    val width: Int,
    val height: Int,
)
