/*
 * Supplies the redirect URL response as a single asynchronous value.
 */
package gallaza.identification

import com.gallaza.gallazaSdk.idenfycore.networking.models.responseBodies.URLResponse
import io.reactivex.rxjava3.core.Single

interface RedirectUrlSource {
    val redirectUrl: Single<URLResponse>
}
