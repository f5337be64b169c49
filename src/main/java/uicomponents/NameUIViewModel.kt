package uicomponents

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * How a document type is named: a predefined type by its string resource (DocumentNameFormatter),
 * a custom one by its own text.
 */
sealed class NameUIViewModel : Parcelable {
    @Parcelize
    object ResourceName : NameUIViewModel()

    @Parcelize
    data class TextName(val text: String) : NameUIViewModel()
}
