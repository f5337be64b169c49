/*
 * Renders the manual-review waiting screen from one view-data object: colours come from its bases,
 * and texts, state and the button callback from its resources. The current screen state decides
 * whether the manual step is marked as finished and whether the time left is shown. The only
 * interaction is the back-to-account button, which forwards its tap to the callback carried by the
 * resources.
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.gallaza.gallazaSdk.api.ui.GallazaComposeBases
import com.gallaza.gallazaSdk.api.ui.GallazaManualReviewingIdentificationResultsStatusWaitingComposeViewData
import com.gallaza.gallazaSdk.identificationresults.presentation.state.BackToAccountButtonResources
import com.gallaza.gallazaSdk.identificationresults.presentation.state.ManualIdentificationResultsState

/**
 * The SDK's own manual review waiting screen: the automatic check done, the manual review with the
 * time left (done once its outcome is in), what happens next, and the stop-waiting button.
 */
object ManualWaitingViews {
    @Composable
    fun ManualWaitingScreen(data: GallazaManualReviewingIdentificationResultsStatusWaitingComposeViewData) {
        val bases = data.gallazaComposeBases
        val resources = data.resources
        val state = resources.screenState.value
        // The review counts as finished only for the Success and Suspected states. With Success,
        // the manual line reads "✓ " plus its title and the time left is hidden. With any other
        // state it reads "… " and the countdown stays visible.
        val reviewed = state is ManualIdentificationResultsState.ManualIdentificationResultSuccess ||
            state is ManualIdentificationResultsState.ManualIdentificationResultSuspected
        Column(
            modifier = Modifier.fillMaxSize().background(bases.backgroundColor).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            BasicText(resources.informationTitle, style = TextStyle(color = bases.textColor, fontSize = 22.sp, fontWeight = FontWeight.Bold))
            BasicText(resources.topDescription, style = TextStyle(color = bases.secondaryTextColor, fontSize = 15.sp))
            // The automatic step is drawn as finished whatever the state is.
            StepLine("✓ " + resources.autoCompletedTitle, bases)
            StepLine((if (reviewed) "✓ " else "… ") + resources.manualCompletedTitle, bases)
            if (!reviewed) {
                BasicText(resources.timeLeftText.value, style = TextStyle(color = bases.primaryColor, fontSize = 15.sp))
            }
            BasicText(resources.informationDescription, style = TextStyle(color = bases.secondaryTextColor, fontSize = 15.sp))
            val button = resources.backToAccountButtonResources
            // Only the Visible variant carries a title and a click callback, so any other variant
            // leaves the screen without a button.
            if (button is BackToAccountButtonResources.Visible) {
                // Background comes before clickable and padding, so the coloured area and the tap
                // target both include the 14 dp around the title.
                Box(
                    modifier = Modifier.fillMaxWidth().background(bases.primaryColor).clickable { button.onClick() }.padding(14.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    BasicText(button.title, style = TextStyle(color = bases.onPrimaryColor, fontSize = 16.sp))
                }
            }
        }
    }

    /**
     * The caller puts the status mark in front of the title; this draws the line in the main text
     * colour at 16 sp.
     */
    @Composable
    private fun StepLine(text: String, bases: GallazaComposeBases) {
        BasicText(text, style = TextStyle(color = bases.textColor, fontSize = 16.sp))
    }
}
