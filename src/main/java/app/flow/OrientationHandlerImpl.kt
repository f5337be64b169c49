package app.flow

import androidx.appcompat.app.AppCompatActivity

class OrientationHandlerImpl(
    private val activity: AppCompatActivity,
) : OrientationHandler
