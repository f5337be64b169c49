/*
 * Declares a file-private, covariant sealed base with a private constructor.
 */
package util

private sealed class SealedBase<out T : Any> private constructor()
