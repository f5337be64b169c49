/*
 * Implements StatusChecker over the main view model it is given, and adds no members of its own.
 */
package app.flow

import app.gallaza.flow.GallazaMainViewModel

class StatusCheckerImpl(
    private val gallazaMainViewModel: GallazaMainViewModel,
) : StatusChecker
