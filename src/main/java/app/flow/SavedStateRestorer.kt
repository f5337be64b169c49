/*
 * Contract for rebuilding state from a SavedStateHandle; SessionStateRestorer implements it.
 */
package app.flow

import androidx.lifecycle.SavedStateHandle

interface SavedStateRestorer {
    fun restore(savedStateHandle: SavedStateHandle)
}
