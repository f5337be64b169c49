package app.flow

/**
 * Moves between the face capture screens.
 */
interface FaceFlowNavigator
