package uiviewmodels

/**
 * The onboarding's title and description for a step: string resources for a predefined step
 * (the title can be swapped, e.g. for a cropped or uncropped document), or the texts of a
 * configured step.
 */
sealed class IdentificationStepTextViewModel {
    class IdentificationStepTextViewModelStepIsDefined(title: Int, val description: Int) :
        IdentificationStepTextViewModel() {
        var title: Int = title
            private set

        fun setTitleRes(titleRes: Int) {
            title = titleRes
        }
    }

    class PlainText(val title: String, val description: String) : IdentificationStepTextViewModel()
}
