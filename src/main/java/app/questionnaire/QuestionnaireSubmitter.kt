package app.questionnaire

import io.reactivex.rxjava3.core.Single

import com.gallaza.gallazaSdk.features.questionnaire.domain.models.QuestionnaireSubmissionModel

import okhttp3.ResponseBody as EmptyResponse

// Sends questionnaire answers to the backend.
interface QuestionnaireSubmitter {
    /**
     * Submits the answers. The returned EmptyResponse carries no data.
     */
    fun submitQuestionnaire(questionnaire: QuestionnaireSubmissionModel): Single<EmptyResponse>
}
