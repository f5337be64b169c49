package app.gallaza.flow

import com.gallaza.gallazaSdk.core.presentation.view.BaseSdkActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun countConnection(
    viewModel: GallazaMainViewModel,
    activity: BaseSdkActivity,
) {
    // Waits 5000 ms (five seconds); if the coroutine is cancelled during the wait, no timeout is
    // reported.
    delay(5000)

    // Still flagged after the wait: notify the activity on the main thread
    if (viewModel.uiVisibilityLiveData.value?.peekContent() == true) {
        withContext(Dispatchers.Main) {
            activity.mediaRecorder.onConnectionTimeout()
        }
    }
}
