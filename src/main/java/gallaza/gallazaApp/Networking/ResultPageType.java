/*
 * Maps each result page type to a lowercase status string, which toString returns instead of the
 * constant name.
 */
package gallaza.gallazaApp.Networking;

import androidx.annotation.NonNull;

public enum ResultPageType {
    UNVERIFIED("unverified"),
    FAIL("fail"),
    SUCCESS("success");

    private String identificationStatus;

    ResultPageType(String unverified) {
        this.identificationStatus = unverified;
    }

    @NonNull
    @Override
    public String toString() {
        return identificationStatus;
    }
}
