package app.questionnaire2

import kotlin.jvm.internal.Lambda

/**
 * A [kotlin.jvm.functions.Function1] implementation that delegates to [android.app.TimePickerDialog]'s
 * show() method.
 */
internal class ShowTimePickerOnClick(
    private val tp: android.app.TimePickerDialog,
) : Lambda<Unit>(1), Function1<android.view.View, Unit> {

    /**
     * The clicked view is unused; every click shows the same dialog passed at construction.
     */
    override fun invoke(it: android.view.View) = tp.show()
}
