/*
 * Applies a GallazaLivenessUISettings to the liveness SDK's customization before a session starts.
 * setupCustomLiveness changes the customization passed in: it writes the feedback bar colour and
 * the success background image into it.
 */
package com.gallaza.gallazaSdk.api.liveliness;

import com.facetec.sdk.FaceTecCustomization;
import com.facetec.sdk.FaceTecFeedbackCustomization;

import documents.IdentificationFlow;

/**
 * Copies liveness UI settings into the liveness SDK's customization: the feedback bar's colour and
 * the result screen's success background.
 */
public class GallazaLivenessUIHelper {
    private final GallazaLivenessUISettings settings;

    public GallazaLivenessUIHelper(GallazaLivenessUISettings settings) {
        this.settings = settings;
    }

    public void setupCustomLiveness(FaceTecCustomization customization, IdentificationFlow selectedDocument) {
        // A fresh feedback customization replaces the one held before. Its other properties keep
        // the new object's defaults, not any values set earlier.
        FaceTecFeedbackCustomization feedbackCustomization = new FaceTecFeedbackCustomization();
        feedbackCustomization.backgroundColors = settings.getLivenessFeedbackBackgroundColor();
        customization.setFeedbackCustomization(feedbackCustomization);
        customization.getResultScreenCustomization().resultAnimationSuccessBackgroundImage =
                settings.livenessResultScreenResultAnimationSuccessBackgroundImage;
    }
}
