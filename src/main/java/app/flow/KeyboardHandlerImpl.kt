package app.flow

import androidx.appcompat.app.AppCompatActivity
import app.gallaza.flow.GallazaMainViewModel

class KeyboardHandlerImpl(
    private val activity: AppCompatActivity,
    private val gallazaMainViewModel: GallazaMainViewModel,
) : KeyboardHandler
