package me

import androidx.appcompat.app.AppCompatActivity
import app.gallaza.flow.GallazaMainViewModel

/**
 * Presents the flow's dialogs on the host screen.
 */
class DialogPresenter(
    private val activity: AppCompatActivity,
    private val gallazaMainViewModel: GallazaMainViewModel,
)
