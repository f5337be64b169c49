/*
 * Lets code in facephoto refer to face.auth.ImagePreparer by this name.
 */
package facephoto

typealias PreparePhotoForFaceAuthenticationUseCase = face.auth.ImagePreparer
