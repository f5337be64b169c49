/*
 * Keeps the main view model behind the navigation stack and declares no members.
 */
package app.flow

import app.gallaza.flow.GallazaMainViewModel

class NavigationStackImpl(
    private val gallazaMainViewModel: GallazaMainViewModel,
) : NavigationStack
