/*
 * Holds the main view model, fragment manager, step finisher and fragment cleaner for the host's
 * transactions, and declares no members.
 */
package app.flow

import androidx.fragment.app.FragmentManager
import app.gallaza.flow.GallazaMainViewModel

class FragmentTransactionHandlerImpl(
    private val gallazaMainViewModel: GallazaMainViewModel,
    private val supportFragmentManager: FragmentManager,
    private val stepFinisher: StepFinisher,
    private val fragmentCleaner: FragmentCleaner,
) : FragmentTransactionHandler
