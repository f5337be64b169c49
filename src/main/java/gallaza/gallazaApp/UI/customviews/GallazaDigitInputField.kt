package gallaza.gallazaApp.UI.customviews

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * The code-entry field: digits only, at most [CODE_LENGTH] of them. Once the field holds a whole
 * code the listener gets it; it returns whether it took the code.
 */
class GallazaDigitInputField @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle,
) : AppCompatEditText(context, attrs, defStyleAttr) {

    private var onTextComplete: ((String) -> Boolean)? = null

    init {
        inputType = InputType.TYPE_CLASS_NUMBER
        filters = arrayOf(InputFilter.LengthFilter(CODE_LENGTH))
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                if (s != null && s.length == CODE_LENGTH) {
                    onTextComplete?.invoke(s.toString())
                }
            }
        })
    }

    fun setOnTextCompleteListener(listener: (String) -> Boolean) {
        onTextComplete = listener
    }

    companion object {
        const val CODE_LENGTH = 8
    }
}
