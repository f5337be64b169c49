// A stand-in for Compose Material's MaterialTheme, because androidx.compose.material isn't served:
// the SDK's screens only wrap their content in it, and the content draws with its own colours.
package androidx.compose.material

import androidx.compose.runtime.Composable

@Composable
fun MaterialTheme(content: @Composable () -> Unit) {
    content()
}
