/*
 * Builds a custom bottom bar on top of Material's transient-bar base class. Callers first set
 * colors and text through the companion's chained setters, which store them in companion-wide
 * fields. They then call make, which inflates the content view, applies whatever settings are
 * present, makes the bar's button dismiss it, and returns the bar without showing it.
 */
package com.gallaza.gallazaSdk.uicomponents.core

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.gallaza.gallazaSdk.R
import utils.findSuitableParent

internal class GallazaSnackBar(
  parent: ViewGroup,
  content: GallazaSnackBarView,
) : BaseTransientBottomBar<GallazaSnackBar>(parent, content, content) {

  init {
    // Clears the base bar's own background and padding, so the background color and spacing come
    // only from the inflated content.
    view.setBackgroundColor(ContextCompat.getColor(view.context, android.R.color.transparent))
    view.setPadding(0, 0, 0, 0)
  }

  companion object {
    /**
     * These are color resource ids, which the view resolves. withColors always sets both of them
     * together.
     */
    private var backgroundColor: Int? = null
    private var textColor: Int? = null
    /**
     * This is a string resource id for the message.
     */
    private var text: Int? = null

    /**
     * Returns the companion itself, so calls can chain, for example withColors(bg,
     * fg).withText(msg).make(view).
     */
    fun withColors(backgroundColor: Int, textColor: Int) = GallazaSnackBar.apply {
      GallazaSnackBar.backgroundColor = backgroundColor
      GallazaSnackBar.textColor = textColor
    }

    fun withText(text: Int) = GallazaSnackBar.apply {
      GallazaSnackBar.text = text
    }

    /**
     * Returns null when findSuitableParent finds no parent. In that case no bar is built and the
     * stored settings are kept.
     */
    fun make(view: View): GallazaSnackBar? {
      val parent = view.findSuitableParent() ?: return null

      // The view is inflated without being attached to the parent. The layout root must be a
      // GallazaSnackBarView, or the cast throws.
      val customView =
        LayoutInflater.from(view.context).inflate(R.layout.gallaza_snackbar, parent, false)
            as GallazaSnackBarView

      // The colors are applied only when both are set. Otherwise the layout's own colors stay.
      if (backgroundColor != null && textColor != null) {
        customView.setupColors(backgroundColor!!, textColor!!)
      }

      if (text != null) {
        customView.setupText(text!!)
      }

      // The content button dismisses this same bar.
      val snackBar = GallazaSnackBar(parent, customView).also {
        customView.setupButton(it::dismiss)
      }

      // The colors and text are shared settings, so they are cleared once the bar is dismissed.
      snackBar.addCallback(object : BaseTransientBottomBar.BaseCallback<GallazaSnackBar>() {
        override fun onDismissed(bar: GallazaSnackBar?, event: Int) {
          super.onDismissed(bar, event)

          backgroundColor = null
          textColor = null
          text = null
        }

        override fun onShown(bar: GallazaSnackBar?) {
          super.onShown(bar)
        }
      })

      return snackBar
    }
  }
}
