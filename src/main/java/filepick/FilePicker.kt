package filepick

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import app.lifecycle.ConsumableEvent
import android.net.Uri

interface FilePicker {
    val imageResult: MutableLiveData<ConsumableEvent<Uri>>

    /**
     * If context is null, no picker is launched. requestCode is handed on to
     * startActivityForResult, so the result comes back to the activity's onActivityResult.
     */
    fun pickImage(context: Activity?, requestCode: Int)
    fun pickPdf(context: Activity?, requestCode: Int)
}
