// Stand-in for the ZXing scanner view of me.dm7.barcodescanner:zxing (not served here). It is a
// camera device view: while started it reads the frames the camera stand-in sees (the image file
// named by gallaza.camera.image, see androidx.camera.core.impl.CameraImageFile) and decodes them
// with the served ZXing core, handing each decoded code to the result handler on the main thread.
// Like the real view it delivers one result, then waits for resumeCameraPreview.
package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.camera.core.impl.CameraImageFile;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public class ZXingScannerView extends FrameLayout {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private static final long FRAME_INTERVAL_MS = 100;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MultiFormatReader reader = new MultiFormatReader();
    private ResultHandler resultHandler;
    private boolean running;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            Result result = decode(CameraImageFile.decode());
            if (result != null && resultHandler != null) {
                running = false;
                resultHandler.handleResult(result);
            } else {
                mainHandler.postDelayed(this, FRAME_INTERVAL_MS);
            }
        }
    };

    public ZXingScannerView(Context context) {
        super(context);
    }

    public ZXingScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void startCamera() {
        running = true;
        mainHandler.removeCallbacks(frame);
        // the camera's next frame comes one frame interval later
        mainHandler.postDelayed(frame, FRAME_INTERVAL_MS);
    }

    public void stopCamera() {
        running = false;
        mainHandler.removeCallbacks(frame);
    }

    public void resumeCameraPreview(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
        startCamera();
    }

    private Result decode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return reader.decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
        } catch (NotFoundException e) {
            return null;
        } finally {
            reader.reset();
        }
    }
}
