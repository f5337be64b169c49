/*
 * Holds two shared delay values; the long one is eight times the short one.
 */
package app.ui2

object TimingConstants {
    val SHORT_DELAY = 500L
    val LONG_DELAY = 4000L
}
