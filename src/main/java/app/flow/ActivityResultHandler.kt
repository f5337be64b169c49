package app.flow

import app.gallaza.flow.GallazaMainViewModel

/**
 * Only ever sets photoUploadEnabled; no result code clears it.
 */
class ActivityResultHandler(private val gallazaMainViewModel: GallazaMainViewModel) : ResultCodeHandler {

    override fun onResultCode(resultCode: Int) {
        // result codes 101 to 104 switch the flag on
        when (resultCode) {
            101, 102, 103, 104 -> gallazaMainViewModel.setPhotoUploadEnabled(true)
            else -> {
                // do nothing
            }
        }
    }
}
