/*
 * Implements DialogFactory with an activity and a layout inflater, and adds no members.
 */
package app.liveness2

import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity

class DialogFactoryImpl(
    private val activity: AppCompatActivity,
    private val layoutInflater: LayoutInflater,
) : DialogFactory
