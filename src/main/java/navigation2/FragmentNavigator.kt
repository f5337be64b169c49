package navigation2

import additionalsupport.AdditionalSupportFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import app.ids.FragmentAnimations
import app.ids.ResourceIdTable
import app.captcha.MfaCaptchaFragment
import app.captcha.MfaCodeFragment
import app.captcha.MfaMethodSelectionFragment
import app.captcha.ProviderLoginFragment
import app.captcha.ProviderSelectionFragment
import app.elrotor.ElroTorSessionFragment
import app.facecamera.FaceCameraFragment2
import app.facephoto.FacePhotoResultFragment2
import app.nfc.NfcReadingFragment
import app.nfc.NfcRequiredFragment
import app.nfc.NfcTimeOutFragment
import app.photoresult.PhotoResultFragment2
import app.weldato.CountrySelectionFragment as IdentificationSessionInitialFragment
import app.weldato.WeldaToFragment
import app.ui.splash.SplashFragment
import com.gallaza.gallazaSdk.camerapermission.presentation.views.CameraPermissionFragment
import confirmation.ConfirmationFragment
import confirmation.OnBoardingFragment
import country.picker.QuestionnaireFragment
import gallaza.documentselection2.DocumentSelectionFragment
import gallaza.retake.IdentificationResultsFragment
import gallaza.retake.ManualApprovedFragment
import gallaza.retake.ManualFailedFragment
import gallaza.retake.ManualWaitingFragment
import gallaza.retake.SuccessResultsFragment
import gallaza.retake.SuspectedResultsFragment
import languageselection.LanguageSelectionFragment
import logging.Logger
import privacypolicy2.PrivacyPolicyFragment
import uploadphoto.UploadPhotoResultFragment

/**
 * Shows, replaces and removes the SDK's Fragments in the shared container.
 */
class FragmentNavigator : Router {
    /**
     * Shows the initial identification session UI.
     * @param supportFragmentManager The FragmentManager to use for navigation.
     * @param animate Whether to use the secondary animation (default: false).
     */
    fun showInitialSession(supportFragmentManager: FragmentManager, animate: Boolean = false) {
        Logger.info("addingInitial")
        var transaction: FragmentTransaction? = null
        // This tag is also used by showIdentificationSession, so removeInitialAgreement removes
        // whichever of the two screens is shown.
        val fragment: IdentificationSessionInitialFragment = IdentificationSessionInitialFragment()
        transaction = supportFragmentManager.beginTransaction()
        // replace() removes every fragment in the container, including overlays added with add().
        // commit() runs later on the main thread, so a tag lookup made right after this call does
        // not find the new fragment yet.
        if (animate) {
            transaction.setCustomAnimations(
                FragmentAnimations.secondaryEnter,
                FragmentAnimations.secondaryExit
            )
                .replace(getContainerId(), fragment, "IdentificationSessionInitialFragment").commit()
        } else {
            transaction.replace(getContainerId(), fragment, "IdentificationSessionInitialFragment")
                .commit()
        }
    }

    /**
     * Shows the identification session initial UI for predefined country.
     * @param supportFragmentManager The FragmentManager to use for navigation.
     * @param animate Whether to use the secondary animation (default: false).
     */
    fun showIdentificationSession(supportFragmentManager: FragmentManager, animate: Boolean = false) {
        var transaction: FragmentTransaction? = null
        // WeldaToFragment is stored under the initial-session tag, so
        // removeInitialAgreement and any lookup of IdentificationSessionInitialFragment also find
        // it.
        val fragment: WeldaToFragment = WeldaToFragment()
        transaction = supportFragmentManager.beginTransaction()
        if (animate) {
            transaction.setCustomAnimations(
                FragmentAnimations.secondaryEnter,
                FragmentAnimations.secondaryExit
            )
                .replace(getContainerId(), fragment, "IdentificationSessionInitialFragment").commit()
        } else {
            transaction.replace(getContainerId(), fragment, "IdentificationSessionInitialFragment")
                .commit()
        }
    }

    /**
     * Shows the on-boarding UI under the confirmation tag, without animation.
     * @param supportFragmentManager The FragmentManager to use for navigation.
     */
    fun showConfirmationDirect(supportFragmentManager: FragmentManager) {
        // OnBoardingFragment is stored under the confirmation tag, so removeConfirmation and
        // removeConfirmationFragment also remove it. No animation is set here.
        supportFragmentManager.beginTransaction()
            .replace(getContainerId(), OnBoardingFragment(), "ConfirmationFragment").commit()
    }

    /**
     * Shows the authentication (manual approved) UI.
     * @param supportFragmentManager The FragmentManager to use for navigation.
     */
    fun showAuthentication(supportFragmentManager: FragmentManager) {
        // Several screens share the AuthenticationFragment tag: manual approved, waiting and
        // failed, identification results, and whatever attachAuthentication receives.
        // removeAuthentication and ensureAuthentication act on whichever of them was shown last.
        // commitAllowingStateLoss lets this run after the activity has saved its state, where
        // commit() would throw IllegalStateException. The change can then be lost if the activity
        // is recreated.
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                FragmentAnimations.secondaryEnter,
                FragmentAnimations.secondaryExit
            )
            .replace(getContainerId(), ManualApprovedFragment(), "AuthenticationFragment")
            .commitAllowingStateLoss()
    }

    /**
     * Shows the authentication (manual waiting) UI.
     * @param supportFragmentManager The FragmentManager to use for navigation.
     */
    fun showAuthenticationCompact(supportFragmentManager: FragmentManager) {
        // The approved and failed variants allow state loss, but this one uses commit(), which
        // throws IllegalStateException once the activity has saved its state.
        var transaction: FragmentTransaction? = null
        val manualWaitingFragment: ManualWaitingFragment = ManualWaitingFragment()
        transaction = supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(
            FragmentAnimations.secondaryEnter,
            FragmentAnimations.secondaryExit
        )
            .replace(getContainerId(), manualWaitingFragment, "AuthenticationFragment")
            .commit()
    }

    /**
     * Shows the authentication (manual failed) UI.
     * @param supportFragmentManager The FragmentManager to use for navigation.
     */
    fun showAuthenticationReplaced(supportFragmentManager: FragmentManager) {
        // This allows state loss in the same way as showAuthentication.
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                FragmentAnimations.secondaryEnter,
                FragmentAnimations.secondaryExit
            )
            .replace(getContainerId(), ManualFailedFragment(), "AuthenticationFragment")
            .commitAllowingStateLoss()
    }

    /**
     * Shows the confirmation UI.
     * @param supportFragmentManager The FragmentManager to use for navigation.
     */
    fun showConfirmation(supportFragmentManager: FragmentManager) {
        // This shares the ConfirmationFragment tag with the on-boarding screen from
        // showConfirmationDirect.
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                FragmentAnimations.secondaryEnter,
                FragmentAnimations.secondaryExit
            )
            .replace(getContainerId(), ConfirmationFragment(), "ConfirmationFragment").commit()
    }

    /**
     * Shows the NFC reading UI.
     * @param supportFragmentManager The FragmentManager to use for navigation.
     */
    fun showNfcReading(supportFragmentManager: FragmentManager) {
        supportFragmentManager.beginTransaction()
            .replace(getContainerId(), NfcReadingFragment(), "NFCReadingFragment").commit()
    }

    /**
     * Shows the NFC reading time out UI.
     * @param supportFragmentManager The FragmentManager to use for navigation.
     */
    fun showNfcReadingTimeOut(supportFragmentManager: FragmentManager) {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                FragmentAnimations.secondaryEnter,
                FragmentAnimations.secondaryExit
            )
            .replace(getContainerId(), NfcTimeOutFragment(), "NFCReadingTimeOutFragment").commit()
    }

    /**
     * Shows the NFC required UI.
     * @param supportFragmentManager The FragmentManager to use for navigation.
     */
    fun showNfcRequired(supportFragmentManager: FragmentManager) {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                FragmentAnimations.secondaryEnter,
                FragmentAnimations.secondaryExit
            )
            .replace(getContainerId(), NfcRequiredFragment(), "NFCRequiredFragment").commit()
    }

    /**
     * Removes the NFC required UI.
     * @param supportFragmentManager The FragmentManager to use for navigation.
     */
    fun removeNfcRequired(supportFragmentManager: FragmentManager) {
        // In a remove, only the exit animation of the pair plays, because no fragment enters.
        val fragment: Fragment? = supportFragmentManager.findFragmentByTag("NFCRequiredFragment")
        // Nothing happens when the tag is absent, which includes the case where the commit() in
        // showNfcRequired has not executed yet.
        if (fragment != null) {
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    FragmentAnimations.secondaryEnter,
                    FragmentAnimations.secondaryExit
                )
                .remove(fragment).commit()
        }
    }

    /**
     * Shows the camera permission UI.
     * @param supportFragmentManager The FragmentManager to use for navigation.
     */
    fun showCameraPermission(supportFragmentManager: FragmentManager) {
        // The tag check only sees transactions that have already executed. This add is committed
        // asynchronously, so the guard applies to calls made after it has run.
        if (supportFragmentManager.findFragmentByTag("CameraPermissionFragment") == null) {
            val cameraPermissionFragment: Fragment = CameraPermissionFragment()
            // add() leaves the current screen in the container underneath, so
            // removeCameraPermission uncovers it again.
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .add(getContainerId(), cameraPermissionFragment, "CameraPermissionFragment")
                .commit()
        }
    }

    /**
     * Removes the camera permission UI.
     * @param supportFragmentManager The FragmentManager to use for navigation.
     */
    fun removeCameraPermission(supportFragmentManager: FragmentManager) {
        val fragment: Fragment? =
            supportFragmentManager.findFragmentByTag("CameraPermissionFragment")
        if (fragment != null) {
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    FragmentAnimations.secondaryEnter,
                    FragmentAnimations.secondaryExit
                )
                .remove(fragment).commit()
        }
    }

    /**
     * Shows the provider login UI.
     * @param supportFragmentManager The FragmentManager to use for navigation.
     */
    fun showProviderLogin(supportFragmentManager: FragmentManager) {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                FragmentAnimations.secondaryEnter,
                FragmentAnimations.secondaryExit
            )
            .replace(getContainerId(), ProviderLoginFragment(), "ProviderLoginFragment").commit()
    }

    /**
     * Shows the provider selection UI.
     * @param supportFragmentManager The FragmentManager to use for navigation.
     */
    fun showProviderSelection(supportFragmentManager: FragmentManager) {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                FragmentAnimations.secondaryEnter,
                FragmentAnimations.secondaryExit
            )
            .replace(getContainerId(), ProviderSelectionFragment(), "ProviderSelectionFragment")
            .commit()
    }

    /**
     * Shows the questionnaire UI.
     * @param supportFragmentManager The FragmentManager to use for navigation.
     */
    fun showQuestionnaire(supportFragmentManager: FragmentManager) {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                FragmentAnimations.secondaryEnter,
                FragmentAnimations.secondaryExit
            )
            .replace(getContainerId(), QuestionnaireFragment(), "QuestionnaireFragment").commit()
    }

    /**
     * Removes the questionnaire UI.
     * @param supportFragmentManager The FragmentManager to use for navigation.
     */
    fun removeQuestionnaire(supportFragmentManager: FragmentManager) {
        val fragment: Fragment? = supportFragmentManager.findFragmentByTag("QuestionnaireFragment")
        if (fragment != null) {
            // commitNow() removes the fragment before returning, so a tag lookup right after this
            // call returns null.
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    FragmentAnimations.secondaryEnter,
                    FragmentAnimations.secondaryExit
                )
                .remove(fragment).commitNow()
        }
    }

    /**
     * Adds the provider login UI on top of the current one.
     * @param supportFragmentManager The FragmentManager to use for navigation.
     */
    fun addProviderLogin(supportFragmentManager: FragmentManager) {
        // showProviderLogin clears the container, but add() keeps the current screen below and
        // removeProviderLogin uncovers it. Using both methods can leave two fragments under this
        // tag.
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                FragmentAnimations.secondaryEnter,
                FragmentAnimations.secondaryExit
            )
            .add(getContainerId(), ProviderLoginFragment(), "ProviderLoginFragment").commit()
    }

    /**
     * Removes the authentication UI.
     * @param supportFragmentManager The FragmentManager to use for navigation.
     * @param allowStateLoss Whether to allow state loss (default: false).
     */
    fun removeAuthentication(supportFragmentManager: FragmentManager, allowStateLoss: Boolean = false) {
        val authenticationFragment: Fragment? =
            supportFragmentManager.findFragmentByTag("AuthenticationFragment")
        if (authenticationFragment != null) {
            Logger.info("removingAuth")
            // With allowStateLoss, the removal is asynchronous and may run after state is saved.
            // Otherwise commitNow() finishes the removal before returning, but throws
            // IllegalStateException if state is already saved.
            if (allowStateLoss) {
                supportFragmentManager.beginTransaction()
                    .remove(authenticationFragment)
                    .commitAllowingStateLoss()
            } else {
                supportFragmentManager.beginTransaction().remove(authenticationFragment)
                    .commitNow()
            }
        }
    }

    /**
     * Removes the provider login UI.
     * @param supportFragmentManager The FragmentManager to use for navigation.
     */
    fun removeProviderLogin(supportFragmentManager: FragmentManager) {
        val fragment: Fragment? = supportFragmentManager.findFragmentByTag("ProviderLoginFragment")
        if (fragment != null) {
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    FragmentAnimations.secondaryEnter,
                    FragmentAnimations.secondaryExit
                )
                .remove(fragment).commitNow()
        }
    }

    /**
     * Removes the provider selection UI.
     * @param supportFragmentManager The FragmentManager to use for navigation.
     */
    fun removeProviderSelection(supportFragmentManager: FragmentManager) {
        val fragment: Fragment? =
            supportFragmentManager.findFragmentByTag("ProviderSelectionFragment")
        if (fragment != null) {
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    FragmentAnimations.secondaryEnter,
                    FragmentAnimations.secondaryExit
                )
                .remove(fragment).commitNow()
        }
    }

    /**
     * Removes the confirmation UI.
     * @param supportFragmentManager The FragmentManager to use for navigation.
     */
    fun removeConfirmation(supportFragmentManager: FragmentManager) {
        val fragment: Fragment? = supportFragmentManager.findFragmentByTag("ConfirmationFragment")
        if (fragment != null) {
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    FragmentAnimations.secondaryEnter,
                    FragmentAnimations.secondaryExit
                )
                .remove(fragment).commitNow()
        }
    }

    /**
     * Removes the confirmation UI.
     * @param supportFragmentManager The FragmentManager to use for navigation.
     */
    fun removeConfirmationFragment(supportFragmentManager: FragmentManager) {
        val fragment: Fragment? = supportFragmentManager.findFragmentByTag("ConfirmationFragment")
        if (fragment != null) {
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    FragmentAnimations.secondaryEnter,
                    FragmentAnimations.secondaryExit
                )
                .remove(fragment).commitNow()
        }
    }

    /**
     * Ensures the authentication UI is present.
     * @param supportFragmentManager The FragmentManager to use for navigation.
     * @param replace Whether to show it even if one is already present.
     */
    fun ensureAuthentication(supportFragmentManager: FragmentManager, replace: Boolean) {
        // replace=true always builds a fresh IdentificationResultsFragment in place of whatever
        // the container holds.
        if (replace) {
            addAuthentication(supportFragmentManager)
        } else {
            // Any fragment under the shared tag counts as present, including the manual approved,
            // waiting or failed screens, and is kept as it is.
            if (supportFragmentManager.findFragmentByTag("AuthenticationFragment") == null) {
                addAuthentication(supportFragmentManager)
            }
        }
    }

    /**
     * Shows the language selection UI.
     * @param supportFragmentManager The FragmentManager to use for navigation.
     */
    fun showLanguageSelection(supportFragmentManager: FragmentManager) {
        // The fragment is added on top and committed synchronously, so it is findable by tag as
        // soon as this returns. No tag check is made, so each call adds another instance.
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                FragmentAnimations.tertiaryEnter,
                FragmentAnimations.tertiaryExit
            )
            .add(getContainerId(), LanguageSelectionFragment(), "LanguageSelectionFragment")
            .commitNow()
    }

    /**
     * Removes the language selection UI.
     * @param supportFragmentManager The FragmentManager to use for navigation.
     */
    fun removeLanguageSelection(supportFragmentManager: FragmentManager) {
        val languageSelectionFragment: Fragment? =
            supportFragmentManager.findFragmentByTag("LanguageSelectionFragment")
        if (languageSelectionFragment != null) {
            // It leaves with the primary exit animation, not the tertiary one it entered with.
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    FragmentAnimations.primaryEnter,
                    FragmentAnimations.primaryExit
                )
                .remove(languageSelectionFragment).commit()
        }
    }

    /**
     * Shows the MFA captcha method UI.
     * @param supportFragmentManager The FragmentManager to use for navigation.
     */
    fun showMfaCaptchaMethod(supportFragmentManager: FragmentManager) {
        // This is an overlay. Any replace() in this navigator while it is showing removes it along
        // with the rest of the container.
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                FragmentAnimations.secondaryEnter,
                FragmentAnimations.secondaryExit
            )
            .add(getContainerId(), MfaCaptchaFragment(), "MFACaptchaMethodFragment").commit()
    }

    /**
     * Removes the MFA captcha method UI.
     * @param supportFragmentManager The FragmentManager to use for navigation.
     */
    fun removeMfaCaptchaMethod(supportFragmentManager: FragmentManager) {
        val fragment: Fragment? = supportFragmentManager.findFragmentByTag("MFACaptchaMethodFragment")
        if (fragment != null) {
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    FragmentAnimations.secondaryEnter,
                    FragmentAnimations.secondaryExit
                )
                .remove(fragment).commitNow()
        }
    }

    /**
     * Shows the MFA method selection UI.
     * @param supportFragmentManager The FragmentManager to use for navigation.
     */
    fun showMfaMethodSelection(supportFragmentManager: FragmentManager) {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                FragmentAnimations.secondaryEnter,
                FragmentAnimations.secondaryExit
            )
            .add(
                getContainerId(),
                MfaMethodSelectionFragment(),
                "MFAMethodSelectionFragment"
            ).commit()
    }

    /**
     * Removes the MFA method selection UI.
     * @param supportFragmentManager The FragmentManager to use for navigation.
     */
    fun removeMfaMethodSelection(supportFragmentManager: FragmentManager) {
        val fragment: Fragment? =
            supportFragmentManager.findFragmentByTag("MFAMethodSelectionFragment")
        if (fragment != null) {
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    FragmentAnimations.secondaryEnter,
                    FragmentAnimations.secondaryExit
                )
                .remove(fragment).commitNow()
        }
    }

    /**
     * Shows the MFA general UI.
     * @param supportFragmentManager The FragmentManager to use for navigation.
     */
    fun showMfaGeneral(supportFragmentManager: FragmentManager) {
        // MfaCodeFragment is stored under the MFAGeneralFragment tag, and removeMfaGeneral looks
        // it up by that tag.
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                FragmentAnimations.secondaryEnter,
                FragmentAnimations.secondaryExit
            )
            .add(getContainerId(), MfaCodeFragment(), "MFAGeneralFragment").commit()
    }

    /**
     * Removes the MFA general UI.
     * @param supportFragmentManager The FragmentManager to use for navigation.
     */
    fun removeMfaGeneral(supportFragmentManager: FragmentManager) {
        val fragment: Fragment? = supportFragmentManager.findFragmentByTag("MFAGeneralFragment")
        if (fragment != null) {
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    FragmentAnimations.secondaryEnter,
                    FragmentAnimations.secondaryExit
                )
                .remove(fragment).commitNow()
        }
    }

    /**
     * Shows the additional support UI.
     * @param supportFragmentManager The FragmentManager to use for navigation.
     */
    fun showAdditionalSupport(supportFragmentManager: FragmentManager) {
        // replace() clears the container, but this guard keeps an existing instance instead of
        // recreating it.
        if (supportFragmentManager.findFragmentByTag("AdditionalSupportFragment") == null) {
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(getContainerId(), AdditionalSupportFragment(), "AdditionalSupportFragment")
                .commit()
        }
    }

    /**
     * Shows the privacy policy UI.
     * @param supportFragmentManager The FragmentManager to use for navigation.
     */
    fun showPrivacyPolicy(supportFragmentManager: FragmentManager) {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                FragmentAnimations.secondaryEnter,
                FragmentAnimations.secondaryExit
            )
            .replace(getContainerId(), PrivacyPolicyFragment(), "PrivacyPolicyFragment").commit()
    }

    /**
     * Removes the privacy policy UI.
     * @param supportFragmentManager The FragmentManager to use for navigation.
     */
    fun removePrivacyPolicy(supportFragmentManager: FragmentManager) {
        val fragment: Fragment? = supportFragmentManager.findFragmentByTag("PrivacyPolicyFragment")
        if (fragment != null) {
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    FragmentAnimations.secondaryEnter,
                    FragmentAnimations.secondaryExit
                )
                .remove(fragment).commitNow()
        }
    }

    /**
     * Removes the initial agreement UI.
     * @param supportFragmentManager The FragmentManager to use for navigation.
     * @return True if the UI was present and removed, false otherwise.
     */
    fun removeInitialAgreement(supportFragmentManager: FragmentManager): Boolean {
        var initialAgreementFragment: Fragment? =
            supportFragmentManager.findFragmentByTag("IdentificationSessionInitialFragment")
        if (initialAgreementFragment != null) {
            Logger.info("removingInitialAgre")
            // commitNow() means that a true result is returned only after the fragment has left
            // the container.
            supportFragmentManager.beginTransaction().remove(initialAgreementFragment)
                .commitNow()
            return true
        }
        return false
    }

    /**
     * Shows the face camera UI.
     * @param supportFragmentManager The FragmentManager to use for navigation.
     * @param existingOnly Whether to only show if already present (default: false).
     */
    fun showFaceCamera(supportFragmentManager: FragmentManager, existingOnly: Boolean = false) {
        val faceCamera: Fragment? =
            supportFragmentManager.findFragmentByTag("FACE_CAMERA_SESSION_FRAGMENT")
        // existingOnly=false always shows a camera. existingOnly=true acts only when a camera is
        // already present, and even then swaps in a new FaceCameraFragment2 rather than keeping
        // the old instance. For example, existingOnly=true with no camera shown does nothing.
        if (!existingOnly || faceCamera != null) {
            Logger.info("addingFaceCamera")
            // replace() also removes any face result or other overlay in the container.
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    FragmentAnimations.primaryEnter,
                    FragmentAnimations.primaryExit
                )
                .replace(
                    getContainerId(),
                    FaceCameraFragment2(),
                    "FACE_CAMERA_SESSION_FRAGMENT"
                ).commitNow()
        }
    }

    /**
     * Removes the face camera UI.
     * @param supportFragmentManager The FragmentManager to use for navigation.
     */
    fun removeFaceCamera(supportFragmentManager: FragmentManager) {
        var fragment: Fragment? =
            supportFragmentManager.findFragmentByTag("FACE_CAMERA_SESSION_FRAGMENT")
        if (fragment != null) {
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    FragmentAnimations.primaryEnter,
                    FragmentAnimations.primaryExit
                )
                .remove(fragment).commitNow()
        }
    }

    /**
     * Shows the face result UI.
     * @param supportFragmentManager The FragmentManager to use for navigation.
     */
    fun showFaceResult(supportFragmentManager: FragmentManager) {
        var fragment: Fragment? =
            supportFragmentManager.findFragmentByTag("FACE_CAMERA_RESULT_FRAGMENT")
        // A fragment that is still found by tag but is no longer added lets a second one be added
        // under the same tag. Only an added instance blocks re-adding.
        if (fragment == null || !fragment.isAdded) {
            Logger.info("addFaceResult")
            // This is added on top, so the face camera stays in the container underneath.
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    FragmentAnimations.secondaryEnter,
                    FragmentAnimations.secondaryExit
                )
                .add(
                    getContainerId(),
                    FacePhotoResultFragment2(),
                    "FACE_CAMERA_RESULT_FRAGMENT"
                ).commitNow()
        }
    }

    /**
     * Removes the face result UI.
     * @param supportFragmentManager The FragmentManager to use for navigation.
     */
    fun removeFaceResult(supportFragmentManager: FragmentManager) {
        val fragment: Fragment? =
            supportFragmentManager.findFragmentByTag("FACE_CAMERA_RESULT_FRAGMENT")
        if (fragment != null) {
            Logger.info("removingfaceresult")
            // The removal has no animation and is synchronous, so the tag is free when this
            // returns.
            supportFragmentManager.beginTransaction().remove(fragment).commitNow()
        }
    }

    /**
     * Shows or replaces the documents camera UI.
     * @param supportFragmentManager The FragmentManager to use for navigation.
     * @param showDocumentSelection When false, the camera is shown even if already present.
     * @param isUseZoomIdCheck When true, the camera is shown without animations.
     * @param shouldForceReplace Whether to replace an already present camera (default: false).
     */
    fun showDocumentsCamera(
        supportFragmentManager: FragmentManager,
        showDocumentSelection: Boolean?,
        isUseZoomIdCheck: Boolean?,
        shouldForceReplace: Boolean = false
    ) {
        var cameraFragment: Fragment? =
            supportFragmentManager.findFragmentByTag("DocumentsCameraSessionFragment")

        // A forced replacement only applies to a camera that is already shown.
        if (shouldForceReplace && cameraFragment == null) {
            return
        }

        // For example, with a camera present, showDocumentSelection=true and
        // shouldForceReplace=false, nothing happens. With a camera present and
        // showDocumentSelection=false, the camera is replaced by a new instance. A null
        // showDocumentSelection counts as not false, so in that case a camera is shown only when
        // none is present.
        if (cameraFragment == null || showDocumentSelection == false || shouldForceReplace) {
            Logger.info("addingCamera")
            var transaction: FragmentTransaction? = null
            // A new instance is always created; replace() drops the old one, if any.
            cameraFragment = ElroTorSessionFragment()
            transaction = supportFragmentManager.beginTransaction()

            // A null isUseZoomIdCheck takes the animated branch.
            if (isUseZoomIdCheck == true) {
                // Both branches use commitNow(), so the camera is in the container and findable by
                // tag when this returns.
                transaction.replace(
                    getContainerId(),
                    cameraFragment,
                    "DocumentsCameraSessionFragment"
                ).commitNow()
            } else {
                transaction.setCustomAnimations(
                    FragmentAnimations.primaryEnter,
                    FragmentAnimations.primaryExit
                )
                    .replace(
                        getContainerId(),
                        cameraFragment,
                        "DocumentsCameraSessionFragment"
                    ).commitNow()
            }
        }
    }

    /**
     * Removes the documents camera UI.
     * @param supportFragmentManager The FragmentManager to use for navigation.
     */
    fun removeDocumentsCamera(supportFragmentManager: FragmentManager) {
        val fragment: Fragment? =
            supportFragmentManager.findFragmentByTag("DocumentsCameraSessionFragment")
        if (fragment != null) {
            Logger.info("removingCameraFragment")
            supportFragmentManager.beginTransaction().remove(fragment).commitNow()
        }
    }

    /**
     * Shows the document photo result UI.
     * @param supportFragmentManager The FragmentManager to use for navigation.
     */
    fun showDocumentPhotoResult(supportFragmentManager: FragmentManager) {
        Logger.debug("called addDocumentPhotoResultFragment")
        var fragment: Fragment? =
            supportFragmentManager.findFragmentByTag("DOCUMENT_PHOTO_RESULT_FRAGMENT")
        // This follows the same rule as showFaceResult: only an instance that is still added
        // blocks a new one.
        if (fragment == null || !fragment.isAdded) {
            Logger.debug("DocumentPhotoResultFragment is null")
            // The result is added over the document camera, which stays in the container below.
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    FragmentAnimations.secondaryEnter,
                    FragmentAnimations.secondaryExit
                )
                .add(
                    getContainerId(),
                    PhotoResultFragment2(),
                    "DOCUMENT_PHOTO_RESULT_FRAGMENT"
                ).commitNow()
        }
        Logger.debug("DocumentPhotoResultFragment is not null")
    }

    /**
     * Removes the document photo result UI.
     * @param supportFragmentManager The FragmentManager to use for navigation.
     */
    fun removeDocumentPhotoResultFragment(supportFragmentManager: FragmentManager) {
        Logger.debug("called removeDocumentPhotoResultFragment")
        val fragment: Fragment? =
            supportFragmentManager.findFragmentByTag("DOCUMENT_PHOTO_RESULT_FRAGMENT")
        if (fragment != null) {
            Logger.debug("DOCUMENT_PHOTO_RESULT_FRAGMENT is not null")
            // commitNow() finishes the removal, so the lookup logged below reflects the final
            // state.
            supportFragmentManager.beginTransaction().remove(fragment).commitNow()
            Logger.debug("after removeDocumentPhotoResultFragment, is DOCUMENT_PHOTO_RESULT_FRAGMENT null: " + (supportFragmentManager.findFragmentByTag(
                "DOCUMENT_PHOTO_RESULT_FRAGMENT"
            ) == null))
        }
        Logger.debug("DOCUMENT_PHOTO_RESULT_FRAGMENT is null")
    }

    /**
     * Shows the document selection UI.
     * @param supportFragmentManager The FragmentManager to use for navigation.
     */
    fun showDocumentSelection(supportFragmentManager: FragmentManager) {
        // commit() throws IllegalStateException after the activity has saved its state.
        // showDocumentSelectionDeferred is the variant that tolerates this.
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                FragmentAnimations.secondaryEnter,
                FragmentAnimations.secondaryExit
            )
            .replace(getContainerId(), DocumentSelectionFragment(), "DocumentSelectionFragment")
            .commit()
    }

    /**
     * Shows the document selection UI, allowing state loss.
     * @param supportFragmentManager The FragmentManager to use for navigation.
     */
    fun showDocumentSelectionDeferred(supportFragmentManager: FragmentManager) {
        // This is scheduled asynchronously like commit(). The only difference is that it skips the
        // saved-state check, so the change can be lost if the activity is recreated.
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                FragmentAnimations.secondaryEnter,
                FragmentAnimations.secondaryExit
            )
            .replace(getContainerId(), DocumentSelectionFragment(), "DocumentSelectionFragment")
            .commitAllowingStateLoss()
    }

    /**
     * Removes the document selection UI.
     * @param supportFragmentManager The FragmentManager to use for navigation.
     */
    fun removeDocumentSelection(supportFragmentManager: FragmentManager) {
        val fragment: Fragment? =
            supportFragmentManager.findFragmentByTag("DocumentSelectionFragment")
        if (fragment != null) {
            // The removal has no animation and is synchronous.
            supportFragmentManager.beginTransaction().remove(fragment).commitNow()
        }
    }

    /**
     * Shows the success results UI.
     * @param supportFragmentManager The FragmentManager to use for navigation.
     */
    fun showSuccessResults(supportFragmentManager: FragmentManager) {
        // No tag check is made, so each call adds another instance under the same tag. It sits
        // over the current screen instead of replacing it.
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
            .add(getContainerId(), SuccessResultsFragment(), "SuccessResultsFragment")
            .commitNow()
    }

    /**
     * Shows the upload photo UI.
     * @param supportFragmentManager The FragmentManager to use for navigation.
     * @return True if the UI was shown, false if already present.
     */
    fun showUploadPhoto(supportFragmentManager: FragmentManager): Boolean {
        // commitNow() makes the fragment findable before returning, so a second call right after
        // sees it and returns false.
        if (supportFragmentManager.findFragmentByTag("UploadPhotoFragment") == null) {
            supportFragmentManager.beginTransaction()
                .add(getContainerId(), UploadPhotoResultFragment(), "UploadPhotoFragment")
                .commitNow()
            return true
        }
        return false
    }

    /**
     * Removes the upload photo UI.
     * @param supportFragmentManager The FragmentManager to use for navigation.
     */
    fun removeUploadPhoto(supportFragmentManager: FragmentManager) {
        val fragment: Fragment? = supportFragmentManager.findFragmentByTag("UploadPhotoFragment")
        if (fragment != null) {
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    FragmentAnimations.secondaryEnter,
                    FragmentAnimations.secondaryExit
                )
                .remove(fragment).commitNow()
        }
    }

    /**
     * Shows the given Fragment under the authentication tag.
     * @param supportFragmentManager The FragmentManager to use for navigation.
     * @param fragment The Fragment to show.
     */
    fun attachAuthentication(supportFragmentManager: FragmentManager, fragment: Fragment) {
        // The caller's fragment takes the shared AuthenticationFragment tag, so
        // removeAuthentication and ensureAuthentication treat it as the authentication screen.
        // commitNow() throws IllegalStateException if state is already saved.
        supportFragmentManager.beginTransaction()
            .replace(getContainerId(), fragment, "AuthenticationFragment").commitNow()
    }

    /**
     * Shows the authentication (identification results) UI.
     * @param supportFragmentManager The FragmentManager to use for navigation.
     */
    fun addAuthentication(supportFragmentManager: FragmentManager) {
        Logger.info("authAdded")
        var transaction: FragmentTransaction? = null
        val fragment: IdentificationResultsFragment = IdentificationResultsFragment()
        transaction = supportFragmentManager.beginTransaction()
        transaction.replace(getContainerId(), fragment, "AuthenticationFragment")
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
        // This is synchronous, so the tag check in ensureAuthentication sees the new fragment on
        // its next call.
        transaction.commitNow()
    }

    /**
     * Shows the suspected results UI.
     * @param supportFragmentManager The FragmentManager to use for navigation.
     */
    fun showSuspectedResults(supportFragmentManager: FragmentManager) {
        // This screen uses its own tag rather than AuthenticationFragment, so removeAuthentication
        // does not remove it. replace() does remove any authentication screen in the container,
        // and state loss is allowed as in showAuthentication.
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
            .replace(getContainerId(), SuspectedResultsFragment(), "SuspectedResultsFragment")
            .commitAllowingStateLoss()
    }

    /**
     * Gets the container view ID for Fragment attachment.
     * @return The container view ID.
     */
    private fun getContainerId(): Int {
        // Every transaction in this navigator targets this one container, so a replace() anywhere
        // clears the fragments added by every other method.
        return ResourceIdTable.fragmentContainer
    }

    /**
     * Shows the splash screen UI if not already present.
     * @param supportFragmentManager The FragmentManager to use for navigation.
     */
    fun showSplashScreen(supportFragmentManager: FragmentManager) {
        val fragment: Fragment? = supportFragmentManager.findFragmentByTag("SplashScreenFragment")
        // The guard relies on the earlier add having executed. commit() defers that add, so a
        // lookup made right after this call still returns null.
        if (fragment == null) {
            Logger.info("addingSplash")
            val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
            transaction.add(getContainerId(), SplashFragment(), "SplashScreenFragment")
                .commit()
        }
    }
}
