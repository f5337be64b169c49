/*
 * Switches the screens of the face authentication flow in one shared container,
 * ResourceIdTable.fragmentContainer, through transactions on a FragmentManager supplied by the
 * caller. Full-screen steps use replace(), which clears everything in the container. The camera
 * permission and photo result screens use add(), so they lay over the current screen, and each has
 * a hide method that removes it by tag. The class holds no state, because every lookup goes
 * through string tags, so the tag in each show method must match the one its hide method searches
 * for.
 */
package app.navigation

import androidx.fragment.app.FragmentManager

import com.gallaza.gallazaSdk.camerapermission.presentation.views.CameraPermissionFragment

import languageselection.LanguageSelectionFragment

import app.ids.AnimRes
import app.ids.ResourceIdTable

import app.faceauth.FaceAuthenticationFacePhotoResultFragment
import app.faceauth.FaceAuthenticationFragment
import app.faceauth.FaceAuthenticationFragmentV2
import app.faceauth.FaceResultsFragment
import app.faceauth.FaceSplashFragment

// Performs the fragment transactions of the face authentication flow.
class FaceAuthFragmentNavigator {
    /**
     * commit() is asynchronous: the fragment is attached on a later main-thread pass. A
     * findFragmentByTag call made right after this may not find it yet.
     */
    fun showFaceCamera(supportFragmentManager: FragmentManager) {
        val faceAuthenticationFragment = FaceAuthenticationFragment()
        supportFragmentManager.beginTransaction()
            .replace(
                ResourceIdTable.fragmentContainer,
                faceAuthenticationFragment,
                "FaceAuthenticationFaceCameraFragment"
            )
            .commit()
    }

    fun showCameraPermission(supportFragmentManager: FragmentManager) {
        // Only the tag is checked, not isAdded. A fragment that is still registered while its
        // removal is pending therefore also makes this return early.
        if (supportFragmentManager.findFragmentByTag("CameraPermissionFragment") != null) {
            return
        }
        val cameraPermissionFragment = CameraPermissionFragment()
        supportFragmentManager.beginTransaction()
            .add(
                ResourceIdTable.fragmentContainer,
                cameraPermissionFragment,
                "CameraPermissionFragment"
            )
            .commit()
    }

    /**
     * The V2 fragment is registered under the tag FaceAuthenticationFragment, so lookups by that
     * tag return this instance.
     */
    fun showFaceAuthentication(supportFragmentManager: FragmentManager) {
        val faceAuthenticationFragmentV2 = FaceAuthenticationFragmentV2()
        supportFragmentManager.beginTransaction()
            .replace(
                ResourceIdTable.fragmentContainer,
                faceAuthenticationFragmentV2,
                "FaceAuthenticationFragment"
            )
            .commit()
    }

    fun showLanguageSelection(supportFragmentManager: FragmentManager) {
        val languageSelectionFragment = LanguageSelectionFragment()
        supportFragmentManager.beginTransaction()
            .replace(
                ResourceIdTable.fragmentContainer,
                languageSelectionFragment,
                "LanguageSelectionFragment"
            )
            .commit()
    }

    /**
     * Skips only when a fragment with this tag exists and it is added; otherwise a new one is
     * committed even if an old one is still registered.
     */
    fun showFacePhotoResult(supportFragmentManager: FragmentManager) {
        val existingPhotoResultFragment = supportFragmentManager.findFragmentByTag(
            "FaceAuthenticationFacePhotoResultFragment"
        )
        if (existingPhotoResultFragment != null && existingPhotoResultFragment.isAdded) {
            return
        }
        val faceAuthenticationFacePhotoResultFragment = FaceAuthenticationFacePhotoResultFragment()
        // Ends with commitNow(), like hideFacePhotoResult, unlike the other transactions here, which
        // end with commit().
        supportFragmentManager.beginTransaction()
            .add(
                ResourceIdTable.fragmentContainer,
                faceAuthenticationFacePhotoResultFragment,
                "FaceAuthenticationFacePhotoResultFragment"
            )
            .commitNow()
    }

    /**
     * replace() also removes any overlays added to the container, including the permission and
     * photo result screens.
     */
    fun showResults(supportFragmentManager: FragmentManager) {
        val faceResultsFragment = FaceResultsFragment()
        supportFragmentManager.beginTransaction()
            .replace(
                ResourceIdTable.fragmentContainer,
                faceResultsFragment,
                "FaceAuthenticationResultsFragment"
            )
            .commit()
    }

    fun showSplashScreen(supportFragmentManager: FragmentManager) {
        val faceSplashFragment = FaceSplashFragment()
        // setCustomAnimations applies only to operations added after it, so it must come before
        // replace(...).
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(AnimRes.enterAnim, AnimRes.exitAnim)
            .replace(
                ResourceIdTable.fragmentContainer,
                faceSplashFragment,
                "FaceAuthenticationSplashScreenFragment"
            )
            .commit()
    }

    /**
     * Does nothing when the tag is absent. The removal commits asynchronously, so if
     * showCameraPermission is called straight after, it can still find this fragment and return
     * without adding a new one.
     */
    fun hideCameraPermission(supportFragmentManager: FragmentManager) {
        val existingFaceSplashFragment = supportFragmentManager.findFragmentByTag("CameraPermissionFragment")
        if (existingFaceSplashFragment != null) {
            supportFragmentManager.beginTransaction().remove(existingFaceSplashFragment)
                .commit()
        }
    }

    /**
     * commitNow() removes the fragment before returning, so a later showFacePhotoResult call finds
     * no fragment with this tag and adds a fresh one. commitNow() throws if the manager has
     * already saved its state.
     */
    fun hideFacePhotoResult(supportFragmentManager: FragmentManager) {
        val existingPhotoResultFragment = supportFragmentManager.findFragmentByTag(
            "FaceAuthenticationFacePhotoResultFragment"
        )
        if (existingPhotoResultFragment != null) {
            supportFragmentManager.beginTransaction()
                .remove(existingPhotoResultFragment)
                .commitNow()
        }
    }
}
