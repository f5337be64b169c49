/*
 * Inflates the default camera layout into this frame when constructed and exposes the layout's
 * first child, a PreviewView, as a plain View.
 */
package net.talriria.android.idlive.face.camera.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.camera.view.PreviewView

import net.talriria.android.idlive.face.iad.R

/**
 * A default UI container that inflates and holds the camera [PreviewView].
 */
class CameraPreviewContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val previewView: View

    init {
        LayoutInflater.from(context).inflate(
            R.layout.default_camera_view,
            this
        )
        // The cast needs the layout's first view to be a PreviewView; any other view there makes
        // construction throw ClassCastException.
        previewView = getChildAt(0) as PreviewView
    }

    fun getPreviewView(): View = previewView
}
