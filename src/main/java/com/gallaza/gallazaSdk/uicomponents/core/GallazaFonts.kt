/*
 * Defines one shared Compose font family that links the bold, regular and semibold weights to the
 * bundled HK Grotesk font files.
 */
package com.gallaza.gallazaSdk.uicomponents.core

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import com.gallaza.gallazaSdk.R

object GallazaFonts {
  val hkGrotesk = FontFamily(
    Font(R.font.hk_grotesk_bold, FontWeight.Bold),
    Font(R.font.hk_grotesk_regular, FontWeight.Normal),
    Font(R.font.hk_grotesk_semibold, FontWeight.SemiBold),
  )
}
