package app.questionnaire2

import kotlin.jvm.internal.Lambda

/**
 * A [kotlin.jvm.functions.Function1] implementation that delegates to [android.app.DatePickerDialog]'s
 * show() method.
 */
internal class ShowDatePickerOnClick(
    private val dp: android.app.DatePickerDialog
) : Lambda<Unit>(1), Function1<android.view.View, Unit> {

    /**
     * The clicked view is unused; every click shows the same dialog passed at construction.
     */
    override fun invoke(it: android.view.View) = dp.show()
}
