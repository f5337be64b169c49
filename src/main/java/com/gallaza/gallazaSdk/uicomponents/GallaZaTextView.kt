package com.gallaza.gallazaSdk.uicomponents

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A TextView that can switch to one of the fonts shipped in assets/fonts.
 */
class GallaZaTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle,
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Uses assets/fonts/[fontName]; [fallback] (when given) if that font can't be read.
     */
    fun setCustomFont(context: Context, fontName: String, fallback: Typeface?) {
        val typeface = try {
            Typeface.createFromAsset(context.assets, "fonts/$fontName")
        } catch (e: RuntimeException) {
            fallback
        }
        if (typeface != null) {
            setTypeface(typeface)
        }
    }
}
