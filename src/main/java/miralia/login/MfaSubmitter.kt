/*
 * Declares the callback-based operation for submitting an MFA answer.
 */
package miralia.login

import com.gallaza.gallazaSdk.providerselection.domain.models.MFASubmissionModel

internal interface MfaSubmitter {
    fun submitMfa(
        mfaSubmission: MFASubmissionModel,
        callback: () -> Unit,
    )
}
