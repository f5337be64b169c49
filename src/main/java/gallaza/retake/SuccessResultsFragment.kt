/*
 * Puts the shared SDK message layout on screen with a success title and a Continue button. Tapping
 * the button asks the hosting SDK activity's main view model to close the SDK.
 */
package gallaza.retake

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.gallaza.gallazaApp.R
import com.gallaza.gallazaSdk.core.presentation.view.BaseSdkActivity

/**
 * Shown instead of closing when the partner offers additional support: the identification was
 * sent; Continue leaves the flow with its result.
 */
class SuccessResultsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.sdkcore_fragment_message, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.sdkcoreMessageTitle).setText(R.string.sdkcore_success_title)
        view.findViewById<Button>(R.id.sdkcoreMessageButton).apply {
            setText(R.string.sdkcore_success_continue)
            // The cast means only a BaseSdkActivity may host this fragment. Any other host throws
            // ClassCastException when the button is tapped.
            setOnClickListener { (requireActivity() as BaseSdkActivity).mainViewModel.onSdkClose() }
        }
    }
}
