package com.gallaza.gallazaSdk.CoreSdkInitialization;

/**
 * The languages the SDK and the app can be shown in, by their language codes.
 */
public enum GallazaLocaleEnum {
    EN("en"),
    DE("de"),
    LT("lt"),
    PL("pl"),
    RU("ru");

    private final String locale;

    GallazaLocaleEnum(String locale) {
        this.locale = locale;
    }

    public String getLocale() {
        return locale;
    }
}
