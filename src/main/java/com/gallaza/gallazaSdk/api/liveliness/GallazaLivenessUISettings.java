/*
 * Holds the host's choices for how the liveness screens look, as plain values set one by one
 * through setters. Anything never set stays 0, false or null. GallazaLivenessUIHelper reads two of
 * them and copies them into the liveness SDK's customization: the feedback background colour
 * through its getter, and the success background image from its public field. The two
 * FaceTecCustomization fields hold whole light and dark customizations of the SDK's own.
 * LivenessIdCheckCustomization groups the ID check's colour and fonts, and this class stores it as
 * one object through its setter.
 */
package com.gallaza.gallazaSdk.api.liveliness;

import android.graphics.Typeface;

import com.facetec.sdk.FaceTecCustomization;

/**
 * How the liveness screens look: colours, images, fonts and sizes of the liveness SDK's frame,
 * feedback, ready, retry and result screens, and of its ID check. A complete customization of the
 * SDK's own, when given, is used instead of all of these.
 */
public class GallazaLivenessUISettings {
    /**
     * The two colours of the oval's progress are Android colour ints. They are public fields with
     * no setter, so callers read and write them directly, and each is 0 (fully transparent) until
     * assigned.
     */
    public int livenessIdentificationOvalProgressColor1;
    public int livenessIdentificationOvalProgressColor2;
    /**
     * Result-screen background images for success and failure are ints, in the form the liveness
     * SDK's customization takes. GallazaLivenessUIHelper copies the success one straight from this
     * field into resultAnimationSuccessBackgroundImage, so an image never assigned arrives there
     * as 0.
     */
    public int livenessResultScreenResultAnimationSuccessBackgroundImage;
    public int livenessResultScreenResultAnimationUnsuccessBackgroundImage;

    /**
     * The light and dark complete customizations are held apart from the single values below. Each
     * getter returns its object as it is, and neither is built from those values.
     */
    private FaceTecCustomization livenessCustomUISettings;
    private FaceTecCustomization livenessCustomDarkUISettings;

    /**
     * The feedback bar's colour is the one private single value with a getter.
     * GallazaLivenessUIHelper reads it to fill backgroundColors of a new feedback customization.
     */
    private int livenessFeedbackBackgroundColor;
    /**
     * Fonts are Typeface references and stay null until their setters run.
     */
    private Typeface livenessFeedbackFont;
    private int livenessFrameBackgroundColor;
    private int livenessFrameColor;
    /**
     * Widths, offsets and radii are plain ints with no unit or range check. Their setters store
     * whatever is passed, 0 and negative values included.
     */
    private int livenessFrameWidth;
    private int livenessIdentificationProgressStrokeWidth;
    private int livenessIdentificationProgressRadialOffset;
    private int livenessIdentificationProgressStrokeColor;
    private int livenessCancelButtonImage;
    private int livenessCameraPermissionsScreenImage;
    private int livenessOverlayBrandingImage;
    private int livenessReadyScreenForegroundColor;
    private int livenessReadyScreenBackgroundColor;
    private int livenessReadyScreenTextBackgroundColor;
    private int livenessReadyScreenButtonBorderColor;
    private int livenessReadyScreenButtonBorderWidth;
    private int livenessReadyScreenButtonCornerRadius;
    private int livenessReadyScreenButtonBackgroundNormalColor;
    private int livenessReadyScreenButtonBackgroundHighlightedColor;
    private int livenessReadyScreenButtonBackgroundDisabledColor;
    /**
     * Both show flags hold false until their setters are called with true.
     */
    private boolean livenessReadyScreenShowBrandingImage;
    private Typeface livenessReadyScreenButtonFont;
    private Typeface livenessReadyScreenHeaderFont;
    private Typeface livenessReadyScreenSubtextFont;
    private int livenessRetryScreenImageBorderColor;
    private int livenessResultScreenForegroundColor;
    private int livenessResultScreenIndicatorColor;
    private int livenessResultScreenUploadProgressFillColor;
    private int livenessResultScreenUploadProgressTrackColor;
    private boolean livenessResultScreenShowUploadProgressBar;
    private Typeface livenessResultScreenMessageFont;
    /**
     * Holds a single LivenessIdCheckCustomization. Setting it again replaces the earlier object
     * instead of merging its colour and fonts.
     */
    private LivenessIdCheckCustomization livenessIdCheckCustomization;

    /** The liveness SDK's own customization, used as it is; null when none was given. */
    public FaceTecCustomization getLivenessCustomUISettings() {
        return livenessCustomUISettings;
    }

    /** The liveness SDK's own customization for dark surroundings; null when none was given. */
    public FaceTecCustomization getLivenessCustomDarkUISettings() {
        return livenessCustomDarkUISettings;
    }

    /**
     * Returns the colour exactly as stored, or 0 if the setter was never called.
     */
    public int getLivenessFeedbackBackgroundColor() {
        return livenessFeedbackBackgroundColor;
    }

    public void setLivenessFeedbackBackgroundColor(int color) {
        livenessFeedbackBackgroundColor = color;
    }

    public void setLivenessFeedbackFont(Typeface font) {
        livenessFeedbackFont = font;
    }

    public void setLivenessFrameBackgroundColor(int color) {
        livenessFrameBackgroundColor = color;
    }

    public void setLivenessFrameColor(int color) {
        livenessFrameColor = color;
    }

    public void setLivenessFrameWidth(int width) {
        livenessFrameWidth = width;
    }

    public void setLivenessIdentificationProgressStrokeWidth(int width) {
        livenessIdentificationProgressStrokeWidth = width;
    }

    public void setLivenessIdentificationProgressRadialOffset(int offset) {
        livenessIdentificationProgressRadialOffset = offset;
    }

    public void setLivenessIdentificationProgressStrokeColor(int color) {
        livenessIdentificationProgressStrokeColor = color;
    }

    public void setLivenessCancelButtonImage(int image) {
        livenessCancelButtonImage = image;
    }

    public void setLivenessCameraPermissionsScreenImage(int image) {
        livenessCameraPermissionsScreenImage = image;
    }

    public void setLivenessOverlayBrandingImage(int image) {
        livenessOverlayBrandingImage = image;
    }

    public void setLivenessReadyScreenForegroundColor(int color) {
        livenessReadyScreenForegroundColor = color;
    }

    public void setLivenessReadyScreenBackgroundColor(int color) {
        livenessReadyScreenBackgroundColor = color;
    }

    public void setLivenessReadyScreenTextBackgroundColor(int color) {
        livenessReadyScreenTextBackgroundColor = color;
    }

    public void setLivenessReadyScreenButtonBorderColor(int color) {
        livenessReadyScreenButtonBorderColor = color;
    }

    public void setLivenessReadyScreenButtonBorderWidth(int width) {
        livenessReadyScreenButtonBorderWidth = width;
    }

    public void setLivenessReadyScreenButtonCornerRadius(int radius) {
        livenessReadyScreenButtonCornerRadius = radius;
    }

    public void setLivenessReadyScreenButtonBackgroundNormalColor(int color) {
        livenessReadyScreenButtonBackgroundNormalColor = color;
    }

    public void setLivenessReadyScreenButtonBackgroundHighlightedColor(int color) {
        livenessReadyScreenButtonBackgroundHighlightedColor = color;
    }

    public void setLivenessReadyScreenButtonBackgroundDisabledColor(int color) {
        livenessReadyScreenButtonBackgroundDisabledColor = color;
    }

    public void setLivenessReadyScreenShowBrandingImage(boolean show) {
        livenessReadyScreenShowBrandingImage = show;
    }

    public void setLivenessReadyScreenButtonFont(Typeface font) {
        livenessReadyScreenButtonFont = font;
    }

    public void setLivenessReadyScreenHeaderFont(Typeface font) {
        livenessReadyScreenHeaderFont = font;
    }

    public void setLivenessReadyScreenSubtextFont(Typeface font) {
        livenessReadyScreenSubtextFont = font;
    }

    public void setLivenessRetryScreenImageBorderColor(int color) {
        livenessRetryScreenImageBorderColor = color;
    }

    public void setLivenessResultScreenForegroundColor(int color) {
        livenessResultScreenForegroundColor = color;
    }

    public void setLivenessResultScreenIndicatorColor(int color) {
        livenessResultScreenIndicatorColor = color;
    }

    public void setLivenessResultScreenUploadProgressFillColor(int color) {
        livenessResultScreenUploadProgressFillColor = color;
    }

    public void setLivenessResultScreenUploadProgressTrackColor(int color) {
        livenessResultScreenUploadProgressTrackColor = color;
    }

    public void setLivenessResultScreenShowUploadProgressBar(boolean show) {
        livenessResultScreenShowUploadProgressBar = show;
    }

    public void setLivenessResultScreenMessageFont(Typeface font) {
        livenessResultScreenMessageFont = font;
    }

    /**
     * Stores the reference it is given, null included. Since no copy is made, fonts set on that
     * object afterwards are visible through this field.
     */
    public void setLivenessIdCheckCustomization(LivenessIdCheckCustomization customization) {
        livenessIdCheckCustomization = customization;
    }

    /** The ID check screens' accent colour and fonts. */
    public static class LivenessIdCheckCustomization {
        /**
         * The accent colour is final and fixed by the constructor, so every
         * LivenessIdCheckCustomization has one. The three fonts are optional and null until set.
         */
        private final int color;
        private Typeface buttonFont;
        private Typeface headerFont;
        private Typeface subtextFont;

        /**
         * Takes only the colour; fonts are added afterwards through the setters.
         */
        public LivenessIdCheckCustomization(int color) {
            this.color = color;
        }

        public void setButtonFont(Typeface font) {
            buttonFont = font;
        }

        public void setHeaderFont(Typeface font) {
            headerFont = font;
        }

        public void setSubtextFont(Typeface font) {
            subtextFont = font;
        }
    }
}
