package com.gallaza.gallazaSdk.api.ui

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * With immediate redirect, whether the results screen's spinners are still shown after an error
 * or a success before the result is returned.
 */
@Parcelize
class GallazaIdentificationResultsUISettingsV2(
    var isShowErrorSpinnerImmediateRedirect: Boolean = true,
    var isShowSuccessSpinnerImmediateRedirect: Boolean = true,
) : Parcelable
