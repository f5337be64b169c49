package com.gallaza.gallazaSdk.api.ui

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The host's choices for the face authentication screens.
 */
@Parcelize
class GallazaFaceAuthUISettings(
    var skipOnBoardingView: Boolean = false,
    var isLanguageSelectionNeeded: Boolean = true,
) : Parcelable
