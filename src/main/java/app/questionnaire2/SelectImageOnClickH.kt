package app.questionnaire2

import kotlin.jvm.internal.Lambda

/**
 * A [kotlin.jvm.functions.Function1] implementation that delegates to the filePicker's pickImage() method.
 */
internal class SelectImageOnClickH(
    private val adapter: QuestionnaireAdapter,
    private val holder: QuestionnaireAdapter.ImageViewHolder
) : Lambda<Unit>(1), Function1<android.view.View, Unit> {

    /**
     * currentQuestion is set before the picker opens. Request code 106 differs from the 105 used
     * for PDFs. If filePicker is null, nothing opens.
     */
    override fun invoke(
        it: android.view.View
    ) {
        // set the current question
        adapter.currentQuestion = adapter.questions?.get(index = holder.adapterPosition)

        // select image
        adapter.gallazaMainViewModel.filePicker?.pickImage(
            context = adapter.context,
            requestCode = 106
        )
    }
}
