/*
 * Holds one session's state in memory: token, chosen provider and its credentials, settings,
 * custom parameters, questionnaire answers and flow progress. configure must run before settings
 * or internalSettings are read, since both return lateinit fields that throw
 * UninitializedPropertyAccessException until set.
 */
package app.gallaza.state

import com.gallaza.gallazaSdk.api.initialization.GallazaSettingsV2
import com.gallaza.gallazaSdk.providerselection.domain.models.Provider
import com.gallaza.gallazaSdk.providerselection.domain.models.ProviderCredentials
import answers.Answer
import app.gallaza.flow.DefaultStateProvider
import state.FlowState
import settings.InternalIdenfySettings

class GallazaSessionStoreImpl : GallazaSessionStore {

    lateinit var mGallazaSettings: GallazaSettingsV2

    lateinit var mInternalGallazaSettings: InternalIdenfySettings

    override var sessionToken: String? = null

    override val settings: GallazaSettingsV2
        get() = mGallazaSettings

    override var provider: Provider? = null

    override var providerId: String? = null

    override var providerCredentials: ProviderCredentials? = null

    /**
     * The interface exposes a read-only Map, but here it is mutable, so code holding this class
     * can add entries.
     */
    override val customParams: MutableMap<String, String> = mutableMapOf()

    override val internalSettings: InternalIdenfySettings
        get() = mInternalGallazaSettings

    override var providerConfigs: Map<String, Map<String, Map<String, Answer>>> =
        mutableMapOf()
    override val flowState: FlowState = DefaultStateProvider()
    /**
     * LinkedHashMap keeps answers in the order they were added.
     */
    override var questionnaireAnswers: MutableMap<String, Map<String, Map<String, Answer>>> =
        LinkedHashMap()

    /**
     * Logging stays on unless a caller turns it off.
     */
    override var isLoggingEnabled = true

    override fun configure(
        gallazaSettings: GallazaSettingsV2,
        gallazaInternalSettings: InternalIdenfySettings
    ) {
        this.mGallazaSettings = gallazaSettings
        this.mInternalGallazaSettings = gallazaInternalSettings
    }
}
