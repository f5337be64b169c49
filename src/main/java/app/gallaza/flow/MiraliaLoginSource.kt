/*
 * Exposes the Miralia login response as a mutable LiveData of events, which MainFlowViewModel
 * implements.
 */
package app.gallaza.flow

import androidx.lifecycle.MutableLiveData
import app.lifecycle.ConsumableEvent
import com.gallaza.gallazaSdk.providerselection.domain.models.MiraliaLoginResponse

interface MiraliaLoginSource {
    val miraliaLoginResponse: MutableLiveData<ConsumableEvent<MiraliaLoginResponse>>
}
