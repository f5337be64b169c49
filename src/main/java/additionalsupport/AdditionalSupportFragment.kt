/*
 * Shows a message screen with a support title and text. When the results store has the partner's
 * support e-mail, it follows on a new line. The button removes the screen from the host. The
 * e-mail is read from the host's main view model, so the host has to be a BaseSdkActivity.
 */
package additionalsupport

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
 * Tells where to get help with the identification: the partner's support e-mail.
 */
class AdditionalSupportFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.sdkcore_fragment_message, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws if any other activity hosts this fragment.
        val activity = requireActivity() as BaseSdkActivity
        val email = activity.mainViewModel.identificationResultsStore?.partnerInfo?.personalisation?.supportEmail
        view.findViewById<TextView>(R.id.sdkcoreMessageTitle).setText(R.string.sdkcore_support_title)
        // listOfNotNull drops a missing e-mail, so no line break is added after the text.
        view.findViewById<TextView>(R.id.sdkcoreMessageText).text =
            listOfNotNull(getString(R.string.sdkcore_support_message), email).joinToString("\n")
        view.findViewById<Button>(R.id.sdkcoreMessageButton).apply {
            setText(R.string.sdkcore_support_close)
            setOnClickListener { activity.supportFragmentManager.beginTransaction().remove(this@AdditionalSupportFragment).commit() }
        }
    }
}
