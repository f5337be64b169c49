package app.questionnaire2

import kotlin.jvm.internal.Lambda

/**
 * A [kotlin.jvm.functions.Function1] implementation that delegates to the filePicker's pickPdf() method.
 */
internal class SelectImageOnClickG(
    private val adapter: QuestionnaireAdapter,
    private val holder: QuestionnaireAdapter.FileViewHolder
) : Lambda<Unit>(1), Function1<android.view.View, Unit> {

    /**
     * currentQuestion is set before the picker opens. Request code 105 differs from the 106 used
     * for images. If filePicker is null, nothing opens.
     */
    override fun invoke(
        it: android.view.View
    ) {
        // set the current question
        adapter.currentQuestion = adapter.questions?.get(index = holder.adapterPosition)

        // select pdf
        adapter.gallazaMainViewModel.filePicker?.pickPdf(
            context = adapter.context,
            requestCode = 105
        )
    }
}
