/*
 * Builds a styled title from the first string resource, a space, the retry count in bold and the
 * highlight color, another space and the third string resource. The retry count comes from the
 * view model's face authentication store.
 */
package app.ui2

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import androidx.core.content.ContextCompat
import app.gallaza.flow.GallazaMainViewModel
import com.gallaza.gallazaSdk.R

object TitleTextBuilder {
    fun buildTitleText(
        context: Context,
        gallazaMainViewModel: GallazaMainViewModel
    ): CharSequence {
        return with(SpannableStringBuilder()) {
            append(context.getString(R.string.title_part_1))
            append(" ")

            val highlightColor = ContextCompat.getColor(context, R.color.title_highlight)
            val highlightSpan = ForegroundColorSpan(highlightColor)
            // Both start indexes are read before the count is appended, so they are equal and both
            // spans cover only the count digits. For example, with a prefix of 10 characters and a
            // count of 3, both spans run from index 10 to 11.
            val startIdx = length
            val boldSpan = StyleSpan(Typeface.BOLD)
            val startIdx2 = length
            append(gallazaMainViewModel.faceAuthenticationInfoStore.retryCount.toString())
            // With INCLUSIVE_EXCLUSIVE, text inserted at the span start takes the style and text
            // appended after the end does not, so the space that follows stays plain.
            setSpan(boldSpan, startIdx2, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            setSpan(highlightSpan, startIdx, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            append(" ")
            append(context.getString(R.string.title_part_3))
            // Copies the builder into an immutable SpannedString, so callers cannot change the
            // returned text.
            SpannedString(this)
        }
    }
}
