/*
 * Keeps the host activity and its navigation stack for back presses and declares no members of its
 * own.
 */
package app.flow

import androidx.appcompat.app.AppCompatActivity

class BackPressHandlerImpl(
    private val activity: AppCompatActivity,
    private val navigationStack: NavigationStack,
) : BackPressHandler
