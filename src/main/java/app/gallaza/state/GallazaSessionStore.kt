package app.gallaza.state

import com.gallaza.gallazaSdk.api.initialization.GallazaSettingsV2
import com.gallaza.gallazaSdk.providerselection.domain.models.Provider
import com.gallaza.gallazaSdk.providerselection.domain.models.ProviderCredentials
import answers.Answer
import state.FlowState
import settings.InternalIdenfySettings

/**
 * Holds the state of one session. settings and internalSettings can be read only after configure.
 */
interface GallazaSessionStore {
    var sessionToken: String?
    val settings: GallazaSettingsV2
    var provider: Provider?
    var providerId: String?
    var providerCredentials: ProviderCredentials?
    val customParams: Map<String, String>
    val internalSettings: InternalIdenfySettings
    var providerConfigs: Map<String, Map<String, Map<String, Answer>>>
    /**
     * The questionnaire's answers: section, then question, then the answer under "value".
     */
    /**
     * How far the user is in the questionnaire part of the flow.
     */
    val flowState: FlowState
    var questionnaireAnswers: MutableMap<String, Map<String, Map<String, Answer>>>
    var isLoggingEnabled: Boolean
    /**
     * Must run before settings or internalSettings is read.
     */
    fun configure(gallazaSettings: GallazaSettingsV2, gallazaInternalSettings: InternalIdenfySettings)
}
