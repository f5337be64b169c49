/*
 * Contract for a license stream plus a call that triggers fetching into it.
 */
package app.liveness

import app.passport.DocumentCredentials
import io.reactivex.rxjava3.subjects.BehaviorSubject

interface ZoomLicenseSource {
    fun getLicenseStream(): BehaviorSubject<DocumentCredentials>
    fun fetchLicense()
}
