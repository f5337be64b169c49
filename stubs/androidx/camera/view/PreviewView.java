// Stand-in for CameraX PreviewView (androidx.camera:camera-view 1.3), not served here: it shows
// the stand-in camera's picture, scaled to fill the view and centred (FILL_CENTER).
package androidx.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Rational;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.camera.core.Preview;
import androidx.camera.core.ViewPort;

public class PreviewView extends FrameLayout {
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    @Nullable
    private volatile Bitmap frame;
    /**
     * Keeps the request's frame as a bitmap and redraws it on the UI thread, whereas CameraX's
     * PreviewView gives the camera a Surface of a SurfaceView or TextureView to render into.
     */
    private final Preview.SurfaceProvider surfaceProvider = request -> post(() -> {
        frame = request.getFrame();
        invalidate();
    });

    public PreviewView(Context context) {
        this(context, null);
    }

    public PreviewView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreviewView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    public Preview.SurfaceProvider getSurfaceProvider() {
        return surfaceProvider;
    }

    /** Null until the view is attached to a display and has a size. */
    @Nullable
    public ViewPort getViewPort() {
        if (getDisplay() == null || getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        // Unlike CameraX, which also passes the view's scale type and layout direction, this sets
        // neither.
        return new ViewPort.Builder(new Rational(getWidth(), getHeight()), getDisplay().getRotation()).build();
    }

    /** What the preview shows, at the view's size; null before the camera has shown anything. */
    @Nullable
    public Bitmap getBitmap() {
        Bitmap shown = frame;
        if (shown == null || getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawBitmap(shown, fillCenter(shown), paint);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap shown = frame;
        if (shown != null) {
            canvas.drawBitmap(shown, fillCenter(shown), paint);
        }
    }

    private Matrix fillCenter(Bitmap shown) {
        float scale = Math.max((float) getWidth() / shown.getWidth(), (float) getHeight() / shown.getHeight());
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate((getWidth() - shown.getWidth() * scale) / 2f, (getHeight() - shown.getHeight() * scale) / 2f);
        return matrix;
    }
}
