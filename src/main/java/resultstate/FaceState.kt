package resultstate

import androidx.annotation.StringRes

/**
 * The status and notice texts of a photo result; without a notice the notice card is hidden.
 */
data class FaceState(
    @StringRes val titleRes: Int?,
    @StringRes val subtitleRes: Int?,
)
