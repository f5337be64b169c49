package steps

/**
 * A step's title on the results screen: from string resources (a start and an optional end,
 * joined by a space), or a text the partner configured.
 */
sealed class StepTitle {
    class ResourceStepTitle(val stepTitleStart: Int, val stepTitleEnd: Int? = null) : StepTitle()

    class TextStepTitle(val text: String) : StepTitle()
}
