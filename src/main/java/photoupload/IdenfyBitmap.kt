/*
 * Gives the app's captured bitmap type a name in the photo-upload code.
 */
package photoupload

typealias IdenfyBitmap = app.photo.CapturedBitmap
