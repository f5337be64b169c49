/*
 * Launches the system content chooser for images or PDFs with startActivityForResult. The chosen
 * Uri is delivered to the calling activity's onActivityResult, and neither pick method reads it
 * back.
 */
package filepick

import android.content.Intent
import android.net.Uri
import android.app.Activity
import androidx.lifecycle.MutableLiveData
import app.lifecycle.ConsumableEvent

class IntentFilePicker : FilePicker {
    override val imageResult: MutableLiveData<ConsumableEvent<Uri>> = MutableLiveData()
    private val pdfResult: MutableLiveData<ConsumableEvent<Uri>> = MutableLiveData()

    override fun pickImage(context: Activity?, requestCode: Int) {
        val intent = Intent().apply {
            type = "image/*"
            action = Intent.ACTION_GET_CONTENT
            // CATEGORY_OPENABLE limits the choices to content that can be opened as a stream.
            addCategory(Intent.CATEGORY_OPENABLE)
        }
        context?.startActivityForResult(intent, requestCode)
    }

    override fun pickPdf(context: Activity?, requestCode: Int) {
        val intent: Intent = Intent(Intent.ACTION_GET_CONTENT)
            .setType("application/pdf")
            .putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("application/pdf"))
        context?.startActivityForResult(intent, requestCode)
    }
}
