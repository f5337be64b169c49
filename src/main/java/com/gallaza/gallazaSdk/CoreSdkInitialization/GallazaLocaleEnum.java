package com.gallaza.gallazaSdk.CoreSdkInitialization;

/**
 * The languages the SDK's screens can be shown in; locale is the language code.
 */
public enum GallazaLocaleEnum {
    LT("lt"),
    PL("pl"),
    EN("en"),
    RU("ru"),
    RO("ro"),
    LV("lv"),
    FR("fr"),
    IT("it"),
    DE("de"),
    ES("es"),
    SV("sv"),
    BG("bg"),
    ET("et"),
    CS("cs"),
    NL("nl"),
    UK("uk"),
    PT("pt"),
    VI("vi"),
    SK("sk"),
    ID("id"),
    HI("hi"),
    TH("th"),
    HU("hu");

    private final String locale;

    GallazaLocaleEnum(String locale) {
        this.locale = locale;
    }

    public String getLocale() {
        return locale;
    }
}
