/*
 * Holds the fragment navigator, router and fragment manager for opening dialogs, and declares no
 * members.
 */
package app.flow

import androidx.fragment.app.FragmentManager
import navigation2.FragmentNavigator
import navigation2.Router

class DialogNavigatorImpl(
    private val fragmentNavigator: FragmentNavigator,
    private val router: Router,
    private val supportFragmentManager: FragmentManager,
) : DialogNavigator
