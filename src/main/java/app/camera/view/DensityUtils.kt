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
}
