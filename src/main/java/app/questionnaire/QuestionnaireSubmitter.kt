package app.questionnaire

import io.reactivex.rxjava3.core.Single

import com.gallaza.gallazaSdk.features.questionnaire.domain.models.QuestionnaireSubmissionModel

import okhttp3.ResponseBody

// Sends questionnaire answers to the backend.
interface QuestionnaireSubmitter {
    /**
     * Submits the answers. The returned ResponseBody carries no data.
     */
    fun submitQuestionnaire(questionnaire: QuestionnaireSubmissionModel): Single<ResponseBody>
}
