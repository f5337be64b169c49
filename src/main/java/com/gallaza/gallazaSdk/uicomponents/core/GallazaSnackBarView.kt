/*
 * Defines the content view of the custom bottom bar: a message, an icon and a button taken from an
 * inflated layout. GallazaSnackBar calls its setup methods to apply resource-id colors, the text
 * and the button action before the bar is shown.
 */
package com.gallaza.gallazaSdk.uicomponents.core

import android.animation.AnimatorSet
import android.content.Context
import android.util.AttributeSet
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.ContentViewCallback
import com.gallaza.gallazaSdk.R

internal class GallazaSnackBarView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr), ContentViewCallback {

  private var textView: TextView
  private var imagView: ImageView
  private var button: TextView

  init {
    // The layout's children are attached to this view, and the returned root is this view.
    val root = inflate(context, R.layout.gallaza_snackbar_content, this)

    textView = root.findViewById(R.id.gallaza_snackbar_text_view)
    imagView = root.findViewById(R.id.gallaza_snackbar_icon)
    button = root.findViewById(R.id.gallaza_snackbar_button)

    clipToPadding = false
  }

  /**
   * Both arguments are color resource ids, not color values. The message and the button share the
   * same text color.
   */
  fun setupColors(backgroundColor: Int, textColor: Int) {
    this.setBackgroundColor(ContextCompat.getColor(context, backgroundColor))
    textView.setTextColor(ContextCompat.getColor(context, textColor))
    button.setTextColor(ContextCompat.getColor(context, textColor))
  }

  /**
   * Each call replaces the click listener, so only the latest action runs on a tap.
   */
  fun setupButton(success: () -> Unit) {
    button.setOnClickListener {
      success()
    }
  }

  fun setupText(text: Int) {
    textView.setText(text)
  }

  override fun animateContentIn(delay: Int, duration: Int) {
    val valueAnimator = AnimatorSet().apply {
      interpolator = OvershootInterpolator()
      this.duration = 500
    }

    valueAnimator.start()
  }

  override fun animateContentOut(delay: Int, duration: Int) {
    // Nothing to do
  }
}
