// Stand-in for the FaceTec SDK (com.facetec.sdk), a vendor SDK not served here.
package com.facetec.sdk;

public class FaceTecCustomization {
    private FaceTecFrameCustomization frameCustomization = new FaceTecFrameCustomization();
    private FaceTecFeedbackCustomization feedbackCustomization = new FaceTecFeedbackCustomization();
    private final FaceTecResultScreenCustomization resultScreenCustomization = new FaceTecResultScreenCustomization();
    private FaceTecExitAnimationStyle exitAnimationSuccess = FaceTecExitAnimationStyle.NONE;
    private FaceTecExitAnimationStyle exitAnimationUnsuccess = FaceTecExitAnimationStyle.NONE;

    public void setFrameCustomization(FaceTecFrameCustomization frameCustomization) {
        this.frameCustomization = frameCustomization;
    }

    public void setFeedbackCustomization(FaceTecFeedbackCustomization feedbackCustomization) {
        this.feedbackCustomization = feedbackCustomization;
    }

    public void setExitAnimationSuccessCustom(FaceTecExitAnimationStyle style) {
        exitAnimationSuccess = style;
    }

    public void setExitAnimationUnsuccessCustom(FaceTecExitAnimationStyle style) {
        exitAnimationUnsuccess = style;
    }

    public FaceTecResultScreenCustomization getResultScreenCustomization() {
        return resultScreenCustomization;
    }
}
