package com.gallaza.gallazaSdk.api.ui

import androidx.compose.ui.graphics.Color

/**
 * The colours the SDK's Compose screens draw with; an integrator's own composables get them too.
 */
class GallazaComposeBases(
    val textColor: Color = Color(0xFF2B2F4C),
    val secondaryTextColor: Color = Color(0xFF6B6F86),
    val primaryColor: Color = Color(0xFF536CFE),
    val onPrimaryColor: Color = Color.White,
    val backgroundColor: Color = Color.White,
)
