package app.camera.view

import android.content.res.Resources
import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
object DensityUtils {
    @JvmStatic
    fun dpToPx(dp: Int): Int {
        // Uses system display metrics and truncates. For example, 3 dp at density 2.75 gives 8.
        val displayMetrics = Resources.getSystem().displayMetrics
        return (dp * displayMetrics.density).toInt()
    }

    /**
     * The extra margin, in pixels, between the cropping frame and the document rectangle for a
     * preview ratio type, which gives it in dp (negative values widen the rectangle).
     */
    @JvmStatic
    fun marginFor(previewRatioType: Int): Int = dpToPx(previewRatioType)
}
