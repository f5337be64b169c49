/*
 * Produces the styling for the FaceTec face-liveness capture screen and turns a FaceTec session
 * status into an error resource id. createCustomization takes one of three paths. A ready-made
 * customization from the caller's settings is returned untouched. Otherwise a fresh customization
 * gets frame and feedback objects and no exit animations, and then either the caller's liveness
 * settings or a full default set is applied through GallazaLivenessUIHelper. For liveness-only
 * partners or face authentication, the success animation is then swapped for bundled drawables;
 * the object holds no state.
 */
package app.verification

import android.content.Context
import android.graphics.Typeface

import androidx.core.content.ContextCompat

import com.facetec.sdk.FaceTecCustomization
import com.facetec.sdk.FaceTecExitAnimationStyle
import com.facetec.sdk.FaceTecFeedbackCustomization
import com.facetec.sdk.FaceTecFrameCustomization
import com.facetec.sdk.FaceTecSessionStatus
import com.gallaza.gallazaSdk.api.initialization.GallazaSettingsV2
import com.gallaza.gallazaSdk.api.liveliness.GallazaLivenessUIHelper
import com.gallaza.gallazaSdk.api.liveliness.GallazaLivenessUISettings
import com.gallaza.gallazaSdk.idenfycore.networking.models.responseBodies.PartnerInfo

import app.ids.ColorRes
import app.ids.DrawableRes
import app.ids.ResourceIds

import documents.IdentificationFlow

/**
 * Builds the FaceTec [FaceTecCustomization] used to render the face/liveness capture
 * screen, and maps [FaceTecSessionStatus] to a capture error resource.
 */
object LivenessCustomizationFactory {

    /**
     * Maps [zoomSessionStatus] to a resource id describing the capture error.
     */
    fun mapSessionStatus(zoomSessionStatus: FaceTecSessionStatus): Int =
        when (zoomSessionStatus) {
            // Only a timeout gets its own message. Every other status, whatever it is, falls to
            // the generic capture error.
            FaceTecSessionStatus.TIMEOUT -> { ResourceIds.timeoutError }
            else -> { ResourceIds.captureError }
        }

    /**
     * Returns the [FaceTecCustomization] to apply to the capture screen. A custom
     * customization inside [gallazaLivenessUISettings] is returned as is; otherwise the
     * supplied or default settings are applied, and the success result animation is
     * replaced for liveness-only partners and face authentication.
     */
    fun createCustomization(
        context: Context,
        gallazaLivenessUISettings: GallazaLivenessUISettings?,
        selectedDocument: IdentificationFlow?,
        partnerInfo: PartnerInfo?,
        gallazaSettingsV2: GallazaSettingsV2
    ): FaceTecCustomization {
        // This early return skips everything below, including the exit-animation settings and the
        // success-animation swap. The caller's customization is used exactly as supplied.
        if (gallazaLivenessUISettings != null && gallazaLivenessUISettings.getLivenessCustomUISettings() != null) {
            return gallazaLivenessUISettings.getLivenessCustomUISettings()
        }

        // Colors are resolved once from resources. The first is used only for the oval progress,
        // the second for frames and backgrounds, and the third as the accent. All three are read
        // even when caller settings are supplied, though that path uses only the accent.
        val color = ContextCompat.getColor(context, ColorRes.ovalProgress)
        val color2 = ContextCompat.getColor(context, ColorRes.frame)
        val color3 = ContextCompat.getColor(context, ColorRes.accent)
        // A new customization is built on every call, so changes to one result never leak into
        // another.
        val faceTecCustomization =
            FaceTecCustomization()
        val faceTecFeedbackCustomization =
            FaceTecFeedbackCustomization()
        val faceTecFrameCustomization =
            FaceTecFrameCustomization()

        // The accent is set on the feedback object before attaching, so the helper below receives
        // it already styled.
        faceTecFeedbackCustomization.backgroundColors = color3

        faceTecCustomization.setFrameCustomization(faceTecFrameCustomization)
        faceTecCustomization.setFeedbackCustomization(faceTecFeedbackCustomization)
        // Both exit animations are switched off before setupCustomLiveness runs, in both the
        // caller-settings path and the default path.
        faceTecCustomization.setExitAnimationSuccessCustom(FaceTecExitAnimationStyle.NONE)
        faceTecCustomization.setExitAnimationUnsuccessCustom(FaceTecExitAnimationStyle.NONE)

        // Caller-supplied settings without a full custom customization are applied as they are.
        // None of the defaults in the other branch are added to them.
        if (gallazaLivenessUISettings != null) {
            val uiHelper = GallazaLivenessUIHelper(gallazaLivenessUISettings)
            uiHelper.setupCustomLiveness(faceTecCustomization, selectedDocument)
        } else {
            // The default set mirrors what a caller would pass in. It is applied through the same
            // helper, so both branches reach the customization the same way.
            val livenessUISettings = GallazaLivenessUISettings()
            livenessUISettings.setLivenessFeedbackBackgroundColor(color3)
            livenessUISettings.setLivenessFrameBackgroundColor(color2)
            livenessUISettings.setLivenessFrameColor(color2)
            livenessUISettings.setLivenessFrameWidth(0)
            livenessUISettings.setLivenessIdentificationProgressStrokeWidth(2)
            livenessUISettings.setLivenessIdentificationProgressRadialOffset(6)
            livenessUISettings.setLivenessIdentificationProgressStrokeColor(color3)
            livenessUISettings.livenessIdentificationOvalProgressColor1 = color2
            livenessUISettings.livenessIdentificationOvalProgressColor2 = color2
            livenessUISettings.setLivenessCancelButtonImage(DrawableRes.cancelButton)
            livenessUISettings.setLivenessCameraPermissionsScreenImage(DrawableRes.cameraPermission)
            livenessUISettings.setLivenessOverlayBrandingImage(DrawableRes.branding)


            // The foreground color is read from resources each time it is used rather than cached
            // with the others.
            livenessUISettings.setLivenessReadyScreenForegroundColor(
                ContextCompat.getColor(
                    context,
                    ColorRes.foreground
                )
            )
            livenessUISettings.setLivenessReadyScreenBackgroundColor(color2)
            livenessUISettings.setLivenessReadyScreenTextBackgroundColor(color3)
            livenessUISettings.setLivenessReadyScreenButtonBorderColor(color3)
            livenessUISettings.setLivenessReadyScreenButtonBorderWidth(1)
            livenessUISettings.setLivenessReadyScreenButtonCornerRadius(4)
            livenessUISettings.setLivenessReadyScreenButtonBackgroundNormalColor(color3)
            livenessUISettings.setLivenessReadyScreenButtonBackgroundHighlightedColor(color3)
            livenessUISettings.setLivenessReadyScreenButtonBackgroundDisabledColor(
                ContextCompat.getColor(
                    context,
                    ColorRes.foreground
                )
            )
            livenessUISettings.setLivenessReadyScreenShowBrandingImage(true)
            // Each createFromAsset call loads the font again and throws if the asset path is
            // missing. That happens here only on the default path.
            livenessUISettings.setLivenessReadyScreenButtonFont(
                Typeface.createFromAsset(
                    context.getAssets(),
                    "fonts/hkgrotesk_bold.ttf"
                )
            )
            livenessUISettings.setLivenessReadyScreenHeaderFont(
                Typeface.createFromAsset(
                    context.getAssets(),
                    "fonts/hkgrotesk_bold.ttf"
                )
            )
            livenessUISettings.setLivenessReadyScreenSubtextFont(
                Typeface.createFromAsset(
                    context.getAssets(),
                    "fonts/hkgrotesk_regular.ttf"
                )
            )
            // Retry and result screens reuse the accent and frame colors. With the upload progress
            // bar on, its fill is the accent and its track is the frame color.
            livenessUISettings.setLivenessRetryScreenImageBorderColor(color3)
            livenessUISettings.setLivenessResultScreenForegroundColor(
                ContextCompat.getColor(
                    context,
                    ColorRes.foreground
                )
            )
            livenessUISettings.setLivenessResultScreenIndicatorColor(color3)
            livenessUISettings.setLivenessResultScreenUploadProgressFillColor(color3)
            livenessUISettings.setLivenessResultScreenUploadProgressTrackColor(color2)
            livenessUISettings.setLivenessResultScreenShowUploadProgressBar(true)
            livenessUISettings.setLivenessResultScreenMessageFont(
                Typeface.createFromAsset(
                    context.getAssets(),
                    "fonts/hkgrotesk_bold.ttf"
                )
            )
            // The ID-check customization takes the accent color in its constructor and gets its
            // fonts before it is attached below.
            val idCheckCustomization =
                GallazaLivenessUISettings.LivenessIdCheckCustomization(color3)
            idCheckCustomization.setButtonFont(
                Typeface.createFromAsset(
                    context.getAssets(),
                    "fonts/hkgrotesk_bold.ttf"
                )
            )
            idCheckCustomization.setHeaderFont(
                Typeface.createFromAsset(
                    context.getAssets(),
                    "fonts/hkgrotesk_bold.ttf"
                )
            )
            idCheckCustomization.setSubtextFont(
                Typeface.createFromAsset(
                    context.getAssets(),
                    "fonts/hkgrotesk_regular.ttf"
                )
            )
            livenessUISettings.setLivenessIdCheckCustomization(idCheckCustomization)
            // The same drawable backs both the success and unsuccess result animations on the
            // default path.
            val resultBackground = DrawableRes.resultBackground
            livenessUISettings.livenessResultScreenResultAnimationSuccessBackgroundImage =
                resultBackground
            livenessUISettings.livenessResultScreenResultAnimationSuccessBackgroundImage =
                resultBackground
            livenessUISettings.livenessResultScreenResultAnimationUnsuccessBackgroundImage =
                resultBackground

            // This replaces the frame color assigned to both oval progress colors earlier. The
            // oval therefore ends up in the ovalProgress color.
            livenessUISettings.livenessIdentificationOvalProgressColor1 = color
            livenessUISettings.livenessIdentificationOvalProgressColor2 = color
            livenessUISettings.setLivenessFeedbackFont(
                Typeface.createFromAsset(
                    context.getAssets(),
                    "fonts/hkgrotesk_bold.ttf"
                )
            )

            // selectedDocument is passed to the helper on both paths, so document-specific styling
            // depends on the flow the caller chose.
            val uiHelper = GallazaLivenessUIHelper(livenessUISettings)
            uiHelper.setupCustomLiveness(faceTecCustomization, selectedDocument)
        }
        // For example, a partner with useZoomIdCheck false and zoomLiveliness true gets the swap.
        // So does any face-authentication run, even with partnerInfo null. A null partner outside
        // face authentication keeps the helper's animation.
        if ((partnerInfo != null && !partnerInfo!!.useZoomIdCheck && partnerInfo!!.zoomLiveliness) || gallazaSettingsV2.faceAuthenticationInitialization.isFaceAuthentication()) {
            // Resource id 0 means no resource on Android, so the background image is cleared
            // before the custom animations are set.
            faceTecCustomization.getResultScreenCustomization()
                .resultAnimationSuccessBackgroundImage = 0
            faceTecCustomization.getResultScreenCustomization()
                .customResultAnimationSuccess =
                    DrawableRes.resultSuccessAnimation
            faceTecCustomization.getResultScreenCustomization()
                .customStaticResultAnimationSuccess =
                    DrawableRes.resultSuccessStaticAnimation
        }
        // The swap acts on the object the helper already configured, so it overrides whatever
        // success animation the helper set.
        return faceTecCustomization
    }
}
