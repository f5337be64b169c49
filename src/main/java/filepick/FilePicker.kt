package filepick

import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import app.lifecycle.ConsumableEvent
import android.net.Uri

interface FilePicker {
    val imageResult: MutableLiveData<ConsumableEvent<Uri>>

    /**
     * If fragment is null, no picker is launched. requestCode is handed on to
     * startActivityForResult.
     */
    fun pickImage(fragment: Fragment?, requestCode: Int)
    fun pickPdf(fragment: Fragment?, requestCode: Int)
}
