package filepick

import androidx.fragment.app.j_2
import androidx.lifecycle.MutableLiveData
import app.lifecycle.ConsumableEvent
import android.net.Uri

interface FilePicker {
    val imageResult: MutableLiveData<ConsumableEvent<Uri>>

    /**
     * If fragment is null, no picker is launched. requestCode is handed on to
     * startActivityForResult.
     */
    fun pickImage(fragment: j_2?, requestCode: Int)
    fun pickPdf(fragment: j_2?, requestCode: Int)
}
