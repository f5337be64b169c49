/*
 * Binds one View at construction for use as a one-argument View callback.
 */
package app.questionnaire2

import app.ui.hideSoftInput
import kotlin.jvm.internal.Lambda

/**
 * A [kotlin.jvm.functions.Function1] implementation that delegates to
 * 'view.hideSoftInput()'.
 */
internal class ClearViewOnClickP(
    private val view: android.view.View
) : Lambda<Unit>(1), Function1<android.view.View, Unit> {

    /**
     * The passed view is ignored; the stored view is always used.
     */
    override fun invoke(it: android.view.View) = view.hideSoftInput()
}
