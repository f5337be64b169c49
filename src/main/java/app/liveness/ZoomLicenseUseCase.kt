package app.liveness

import app.passport.DocumentCredentials
import cg.j_2
import je.ZoomLicenseRepository

/**
 * Thin wrapper that returns whatever the repository's fetchLicense gives.
 */
class ZoomLicenseUseCase(
    private val zoomLicenseRepository: ZoomLicenseRepository
) {
    fun getLicense(): j_2<DocumentCredentials> {
        return zoomLicenseRepository.fetchLicense()
    }
}
