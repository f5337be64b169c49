/*
 * Thin wrapper returning the repository's license fetch as a Single, adding no logic of its own.
 */
package app.liveness

import app.passport.DocumentCredentials
import io.reactivex.rxjava3.core.Single
import je.ZoomLicenseRepository

class ZoomLicenseUseCase(
    private val zoomLicenseRepository: ZoomLicenseRepository
) {
    fun getLicense(): Single<DocumentCredentials> {
        return zoomLicenseRepository.fetchLicense()
    }
}
