package localization;

import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaLocaleEnum;

/**
 * The language the user picked in the app, for this process; null means the device language.
 */
public final class LocaleSelection {

    public static GallazaLocaleEnum selectedLocale;

    private LocaleSelection() {
    }

    public static GallazaLocaleEnum selectedLocale() {
        return selectedLocale;
    }

    public static GallazaLocaleEnum getSelectedLocale() {
        return selectedLocale;
    }

    public static void save(GallazaLocaleEnum locale) {
        selectedLocale = locale;
    }
}
