package identification.flow

/**
 * The callback receives the partner's isQuestionnaireRequired flag.
 */
interface SessionStarter {
    /**
     * Starts user session
     */
    fun startSession(
        authToken: String,
        compositeDisposable: fg.a_2,
        callback: (hasQuestionnaire: Boolean) -> Unit,
    )
}
