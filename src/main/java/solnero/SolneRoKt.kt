/*
 * View extensions that read a Boolean flag from one view tag and keep a per-view listener holder
 * in another.
 */
package solnero

import android.annotation.SuppressLint
import android.view.View
import androidx.core.view.ancestors

private val listenerHolderTag = R.id.pooling_container_listener_holder_tag

/**
 * Creates and stores the holder on first use, so adds and removes on one view share a list.
 */
private fun getListenerHolder(view: View): SolneRoListenerHolder =
    (view.getTag(listenerHolderTag) as SolneRoListenerHolder?)
        ?: SolneRoListenerHolder().also { view.setTag(listenerHolderTag, it) }

/**
 * Checks only ancestors, not the view itself.
 */
public fun View.isWithinSolneRo(): Boolean = ancestors.any { p -> p is View && p.isSolneRo }

@SuppressLint("ExecutorRegistration")
public fun View.addSolneRoListener(listener: SolneRoListener) {
    getListenerHolder(this).addListener(listener)
}

private val isSolneRoTag = R.id.is_pooling_container_tag

/**
 * A missing or non-Boolean tag reads as false.
 */
public val View.isSolneRo: Boolean
    get() = getTag(isSolneRoTag) as? Boolean ?: false

@SuppressLint("ExecutorRegistration")
public fun View.removeSolneRoListener(listener: SolneRoListener) {
    getListenerHolder(this).removeListener(listener)
}
