/*
 * Renders the suspected-result screen from one view-data object, taking colours from its bases and
 * texts and callbacks from its resources. Everything sits top to bottom in a padded column with 16
 * dp gaps. The support address and the continue button are the only tappable parts, and each
 * forwards its tap to a callback in the resources; nothing is kept here.
 */
package composables

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.gallaza.gallazaSdk.api.ui.IdentificationSuspectedResultsViewComposeViewData
import com.gallaza.gallazaSdk.api.ui.SuspectedResultsButton

/**
 * The SDK's own suspected-result screen: its title, the description with the support address
 * (a tap writes to it), and the continue button when there is one.
 */
object SuspectedResultsComposables {
    @Composable
    fun defaultSuspectedResultsView(composeViewData: IdentificationSuspectedResultsViewComposeViewData) {
        val bases = composeViewData.gallazaComposeBases
        val resources = composeViewData.resources
        val description = resources.descriptionResources
        Column(
            modifier = Modifier.fillMaxSize().background(bases.backgroundColor).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            BasicText(resources.titleText, style = TextStyle(color = bases.textColor, fontSize = 22.sp, fontWeight = FontWeight.Bold))
            BasicText(description.descriptionText, style = TextStyle(color = bases.secondaryTextColor, fontSize = 15.sp))
            // The address is styled as a link, in the primary colour and underlined. Because
            // clickable is on the text's own modifier, only the text itself is the tap area.
            BasicText(
                description.supportEmail,
                modifier = Modifier.clickable { description.emailClicked() },
                style = TextStyle(color = bases.primaryColor, fontSize = 15.sp, textDecoration = TextDecoration.Underline),
            )
            // The continue button appears only for SuspectedResultsButtonVisible; any other
            // variant leaves just the texts.
            val button = resources.suspectedResultsButtonResources.suspectedResultsButton
            if (button is SuspectedResultsButton.SuspectedResultsButtonVisible) {
                // Background is applied before clickable and padding, so the 14 dp padding is both
                // coloured and tappable.
                Box(
                    modifier = Modifier.fillMaxWidth().background(bases.primaryColor).clickable { button.primaryButtonClick() }.padding(14.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    BasicText(button.continueTitle, style = TextStyle(color = bases.onPrimaryColor, fontSize = 16.sp))
                }
            }
        }
    }
}
