/*
 * Contract for choosing where a back press from the camera session goes.
 */
package app.upload

import com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model.event.HandleBackActionFromCameraSessionEnum

internal interface BackActionProvider {

    fun getBackAction(): HandleBackActionFromCameraSessionEnum

}
