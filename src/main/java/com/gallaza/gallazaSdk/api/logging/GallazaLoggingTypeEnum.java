/*
 * Names each kind of event the SDK logs and pairs it with the tag string that travels with the
 * event. getTag returns that string, which is written in mixed case unlike the constant's name.
 * For example, ERROREVENT gives "ErrorEvent" and UPLOADSESSION gives "UploadSession".
 */
package com.gallaza.gallazaSdk.api.logging;

/**
 * The kinds of event the SDK logs; the tag goes with each event to the host's
 * GallazaLoggingHandlerUseCase.
 */
public enum GallazaLoggingTypeEnum {
    ADDITIONALSUPPORT("AdditionalSupport"),
    ANGLEDETECTION("AngleDetection"),
    CAMERALOG("CameraLog"),
    CAMERASESSION("CameraSession"),
    CONFIRMATION("Confirmation"),
    COUNTRYSELECTION("CountrySelection"),
    DOCUMENTSELECTION("DocumentSelection"),
    ERROREVENT("ErrorEvent"),
    FACEAUTHENTICATION("FaceAuthentication"),
    FACEDETECTION("FaceDetection"),
    IDENTIFICATIONRESULTS("IdentificationResults"),
    MFACAPTCHAMETHOD("MfaCaptchaMethod"),
    MFAGENERALMETHOD("MfaGeneralMethod"),
    MFAMETHODSELECTION("MfaMethodSelection"),
    NETWORKREQEUST("NetworkRequest"),
    NFCREQUIRED("NfcRequired"),
    NFCTIMEOUT("NfcTimeOut"),
    ONBOARDING("OnBoarding"),
    PRIVACYPOLICY("PrivacyPolicy"),
    PROVIDERLOGIN("ProviderLogin"),
    PROVIDERSELECTION("ProviderSelection"),
    QUESTIONNAIRE("Questionnaire"),
    SPLASHSCREEN("SplashScreen"),
    UPLOADSESSION("UploadSession");

    /**
     * Fixed per constant by the constructor. No two constants in the list above share a tag.
     */
    private final String tag;

    GallazaLoggingTypeEnum(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
