/*
 * Wraps a Fragment that the host app supplies for the waiting screen.
 */
package com.gallaza.gallazaSdk.api.models

import androidx.fragment.app.Fragment

sealed class CustomWaitingFragment {
    data class FragmentProvided(val fragment: Fragment) : CustomWaitingFragment()
}
