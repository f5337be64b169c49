/*
 * Holds the main view model, fragment manager, navigation stack and fragment navigator for moving
 * between document screens, and declares no members.
 */
package app.flow

import androidx.fragment.app.FragmentManager
import app.gallaza.flow.GallazaMainViewModel
import navigation2.FragmentNavigator

class DocumentFlowNavigatorImpl(
    private val gallazaMainViewModel: GallazaMainViewModel,
    private val supportFragmentManager: FragmentManager,
    private val navigationStack: NavigationStack,
    private val fragmentNavigator: FragmentNavigator,
) : DocumentFlowNavigator
