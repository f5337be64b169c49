/*
 * Single-method callback that receives an Exception; being a fun interface, it can be given as a
 * lambda.
 */
package net.talriria.android.idlive.face.camera.detection.result

public fun interface OnDetectionErrorListener {
    public fun onDetectionError(exception: Exception)
}
