/*
 * Adds a Firebase extension that returns the shared FirebaseDynamicLinks instance from
 * getInstance.
 */
package app.dynamiclinks

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.ktx.Firebase

internal fun Firebase.dynamicLinksInstance(): FirebaseDynamicLinks =
    FirebaseDynamicLinks.getInstance()
