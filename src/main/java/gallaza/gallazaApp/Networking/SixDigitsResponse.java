/*
 * Moshi-mapped reply of the token/string lookup: whether the token exists, and its token string;
 * @Keep stops shrinking from removing it.
 */
package gallaza.gallazaApp.Networking;

import androidx.annotation.Keep;

import com.squareup.moshi.Json;

@Keep
public class SixDigitsResponse {

    @Json(name = "exists")
    private Boolean exists;
    @Json(name = "tokenString")
    private String tokenString;

    /**
     * Boxed, so it is null when the reply lacks the field.
     */
    public Boolean getExists() {
        return exists;
    }

    public String getTokenString() {
        return tokenString;
    }

    public void setExists(Boolean exists) {
        this.exists = exists;
    }

    public void setTokenString(String tokenString) {
        this.tokenString = tokenString;
    }
}
