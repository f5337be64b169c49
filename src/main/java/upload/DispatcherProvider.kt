package upload

import cg.i_2

/**
 * Main and IO dispatchers sit behind an interface so they can be replaced.
 */
interface DispatcherProvider {
    fun getMainDispatcher(): i_2
    fun getIoDispatcher(): i_2
}
