package gallaza.identification

import app.session4.SessionState
import com.gallaza.gallazaSdk.identificationresults.domain.models.ManualIdentificationMappedResult
import io.reactivex.rxjava3.subjects.BehaviorSubject

/**
 * The manual review's results, as a stream that replays the latest one.
 */
interface ManualResultSource {
    val results: BehaviorSubject<ManualIdentificationMappedResult>
    fun clear()
    fun bindUserDetails(userDetails: SessionState)
    fun onStart()
    fun onStop()
}
