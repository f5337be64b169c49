/*
 * Runs the fragment cleaner only when a restored bundle is present; a null bundle means nothing is
 * done.
 */
package app.flow

import android.os.Bundle

class StateRestoreListener(
    private val setupSDKViewAfterStateRestorationUseCase: FragmentCleaner
) : ResultBundleListener {

    override fun onBundle(bundle: Bundle?) {
        if (bundle != null) {
            setupSDKViewAfterStateRestorationUseCase.clean()
        }
    }
}
