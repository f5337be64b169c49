package gallaza.identification

import app.session4.SessionState
import com.gallaza.gallazaSdk.identificationresults.domain.models.ManualIdentificationMappedResult
import io.reactivex.rxjava3.subjects.BehaviorSubject

/**
 * Both the returned stream and each result it carries may be null.
 */
interface ManualResultSource {
    fun getResults(): BehaviorSubject<ManualIdentificationMappedResult?>?
    fun clear()
    fun bindUserDetails(userDetails: SessionState)
    fun onStart()
    fun onStop()
}
