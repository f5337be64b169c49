package com.gallaza.gallazaSdk.api.ui

import android.os.Parcelable
import com.gallaza.gallazaSdk.api.models.GallazaDocumentSelectionTypeEnum
import com.gallaza.gallazaSdk.api.models.GallazaOnBoardingViewTypeEnum
import kotlinx.parcelize.Parcelize

/**
 * The host's choices for the identification screens.
 */
@Parcelize
class GallazaUISettingsV2(
    var isLanguageSelectionNeeded: Boolean = true,
    var isAdditionalSupportEnabled: Boolean = false,
    var gallazaOnBoardingViewTypeEnum: GallazaOnBoardingViewTypeEnum = GallazaOnBoardingViewTypeEnum.MULTIPLE_DYNAMIC,
    var gallazaDocumentSelectionType: GallazaDocumentSelectionTypeEnum = GallazaDocumentSelectionTypeEnum.NAVIGATE_ON_ITEM_SELECTION,
    var gallazaIdentificationResultsUISettingsV2: GallazaIdentificationResultsUISettingsV2 = GallazaIdentificationResultsUISettingsV2(),
) : Parcelable
