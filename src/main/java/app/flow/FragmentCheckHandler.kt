/*
 * Contract for inspecting a FragmentManager's contents; AuthenticationFragmentGuard implements it.
 */
package app.flow

import androidx.fragment.app.FragmentManager

interface FragmentCheckHandler {
    fun checkFragments(supportFragmentManager: FragmentManager)
}
