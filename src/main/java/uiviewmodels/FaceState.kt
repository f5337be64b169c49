package uiviewmodels

/**
 * The onboarding state of the current step: its texts and name. A configured step's texts are
 * given per issuing country, which the screen sets from the document type's config.
 */
class FaceState(
    val uiState: IdentificationStepTextViewModel,
    val stepName: String,
) {
    var issuingCountry: String? = null
        private set

    fun setIssuingCountry(countryCode: String?) {
        issuingCountry = countryCode
    }
}
