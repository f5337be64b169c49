package app.questionnaire

import io.reactivex.rxjava3.core.Single

import com.gallaza.gallazaSdk.features.questionnaire.domain.models.QuestionnaireList

// Loads the questionnaire for a verification scan.
interface QuestionnaireFetcher {
    /**
     * Loads the questionnaire tied to the scan reference scanRef.
     */
    fun fetchQuestionnaire(scanRef: String): Single<QuestionnaireList>
}
