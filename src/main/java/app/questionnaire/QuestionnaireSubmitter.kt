package app.questionnaire

import reactive.Observable

import com.gallaza.gallazaSdk.features.questionnaire.domain.models.QuestionnaireSubmissionModel

import okhttp3.ResponseBody as EmptyResponse

// Sends questionnaire answers to the backend.
interface QuestionnaireSubmitter {
    /**
     * Submits the answers. The returned EmptyResponse carries no data.
     */
    fun submitQuestionnaire(questionnaire: QuestionnaireSubmissionModel): Observable<EmptyResponse>
}
