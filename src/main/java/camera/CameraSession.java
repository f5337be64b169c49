package camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.Image;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.view.PreviewView;

import capture.CaptureListener;
import capture.FrameCallback;
import capture.ImageConverter2;

import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum;
import com.gallaza.gallazaSdk.camerasession.documentscamerasession.ui.utils.BackgroundCameraLibraryEnum;
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase;
import com.garretec.common.YUVDimensions;
import com.garretec.common.YUVType;
import com.garretec.id.IdEngine;
import com.garretec.id.IdResult;
import com.garretec.id.IdSession;
import com.garretec.id.IdSessionSettings;

import app.cropping.CroppingArea;

import frames.CapturedFrame;
import frames.FrameResults;

import app.camera.view.Size2;

import app.photo.PhotoBitmapUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;

import overlay.OverlayView;
import overlay.SessionListener;

import app.photo.BitmapPhoto;

//This class runs capture and recognition sessions with the Smart Engines IdEngine
//on frames delivered by the CameraX image analyzer
//Camera outputs YUV420 planes, which are given directly to CapturedFrame
@SuppressWarnings("deprecation")
public class CameraSession implements ImageAnalysis.Analyzer {
    public CameraSession (){}
    public interface BitmapCallback{void onBitmap(Bitmap frame);}
    /**
     * Engine, session and settings are static, so every instance shares them and the most recent
     * load or spawn replaces them for all.
     */
    private static IdEngine engine=null;private static IdSession session=null;private static IdSessionSettings sessionSettings=null;
    private static boolean engineReady=false;private boolean previewAttached=false;
    private Semaphore processPermits;private Semaphore resultPermits;
    private SessionListener listener;private OverlayView overlayView=null;private PreviewView previewView=null;private Context context;
    private boolean running=false;private CapturedFrame frame=null;
    private ImageConverter2 imageConverter;
    /**
     * Static and written on every processed frame; RecognitionTask reads it to turn the engine
     * image.
     */
    private static int lastRotation=-1;
    private BitmapCallback bitmapCallback=null;
    private FrameCallback frameCallback=null;
    private CaptureListener captureListener=null;
    private GallazaInternalLoggingHandlerUseCase loggingHandler;

    //flags for capture and frameProcessing, need to be atomic
    private final AtomicBoolean captureRequested=new AtomicBoolean(false);
    private final AtomicBoolean snapshotRequested=new AtomicBoolean(false);

    //frame crop
    private Size2 faceParams=null;private double cropScale;private CroppingArea cropRegion=null;

    //this task is responsible for loading engine model
    private class ModelLoadTask extends AsyncTask<Void,Void,Void> {
        /**
         * Loading runs off the UI thread; onEngineLoaded is called on the UI thread once
         * doInBackground has finished, even after a failure.
         */
        public ModelLoadTask(String initModelPath){super();this.path=initModelPath;}
        @Override
        protected Void doInBackground(Void... params){
            try {
                byte[] data=readFile(new File(path));
                loadEngine(data);
            }catch (Exception e){listener.onError(e.getMessage());}
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // After a failure engineReady keeps its previous value, so a failed load reports false
            // only if no engine was loaded before.
            listener.onEngineLoaded(engineReady);
        }
        public String path;
    }

    //method loads engine model
    private void loadEngine(byte[] model)
    {
        // The native library has to be loaded before IdEngine.Create is called.
        System.loadLibrary("jniidengine");
        engine = IdEngine.Create(model, true);
        sessionSettings = engine.CreateSessionSettings();
        // Set last, so startSession never sees the engine as ready before sessionSettings exists.
        engineReady = true;
    }

    //this method reads plane from new CameraX plane format
    private byte[] readPlane(ByteBuffer buffer, int rowStride, int height){
        // The buffer can hold fewer than rowStride*height bytes, because the last row may stop
        // short of the stride. The tail of result then stays zero. For example, stride 1280 and
        // height 720 give a 921600-byte array.
        byte[] plane = new byte[buffer.remaining()];
        byte[] result = new byte[rowStride*height];
        buffer.get(plane,0,plane.length);

        System.arraycopy(plane,0,result,0,plane.length);

        return result;
    }

    //this method is called constantly while the session is started
    //it requests YUV_420_888 images from the cameraX API, makes converions
    //and gives them to CapturedFrame object
    @Override
    public void analyze(@NonNull ImageProxy image) {
        // Closing the frame right away lets CameraX deliver the next one when no session, capture
        // or snapshot is pending.
        if(!snapshotRequested.get()&&!running && !captureRequested.get()) {
            image.close();
            return;
        }

        Image img;
        ByteBuffer plane0;
        ByteBuffer plane1;
        ByteBuffer plane2;

        if(running){
            // processPermits starts at 1 and is given back in onProgressUpdate (or when a frame
            // cannot be processed), so one frame at a time goes to the engine and frames that
            // arrive meanwhile are skipped.
            if(processPermits.tryAcquire()) {
                img = image.getImage();
                if(img!=null) {
                    ImageProxy.PlaneProxy[] planes = image.getPlanes();
                    lastRotation = image.getImageInfo().getRotationDegrees();
                    plane0 = planes[0].getBuffer();
                    plane1 = planes[1].getBuffer();
                    plane2 = planes[2].getBuffer();

                    int height = image.getHeight();
                    int width = image.getWidth();

                    final YUVDimensions yuvDims = new YUVDimensions(
                            planes[0].getPixelStride(), planes[0].getRowStride(),
                            planes[1].getPixelStride(), planes[1].getRowStride(),
                            planes[2].getPixelStride(), planes[2].getRowStride(),
                            width, height, YUVType.YUVTYPE_420_888);

                    com.garretec.common.Image engineImage = com.garretec.common.Image.FromYUV(
                            readPlane(plane0, planes[0].getRowStride(), height),
                            readPlane(plane1, planes[1].getRowStride(), height),
                            readPlane(plane2, planes[2].getRowStride(), height),
                            yuvDims);
                    Bitmap bitmap = imageConverter.toBitmap(img);

                    frame = new CapturedFrame(engineImage, bitmap, image.getImageInfo().getRotationDegrees());
                    // Wakes RecognitionTask, which is blocked on resultPermits.
                    resultPermits.release();
                } else {
                    // No frame to process: the permit goes back so the next frame is taken.
                    processPermits.release();
                }
            }
        }

        if(captureRequested.get()){
            if(captureListener==null){
                image.close();
                return;
            }
            // Cleared before conversion so one request gives at most one onCaptured; on a null
            // image or a failure it is set again and the next frame retries.
            captureRequested.set(false);

            int rotation = image.getImageInfo().getRotationDegrees();
            img = image.getImage();
            if(loggingHandler!=null) {
                loggingHandler.logEvent(GallazaLoggingTypeEnum.CAMERALOG.getTag(), "picture: " + image.getWidth() + ", " + image.getHeight(), null);
            }
            if(img==null){
                captureListener.onCameraError(new Exception("image is null"));
                captureRequested.set(true);image.close();return;
            }

            try {
                Bitmap bitmap = imageConverter.toBitmap(img);

                captureListener.onCaptured(bitmap,rotation);
                // Dropped after success so the listener is called only once per requestCapture.
                captureListener=null;
            }catch(Exception e){
                captureListener.onCameraError(e);
                captureRequested.set(true);image.close();return;
            }
        }

        if(snapshotRequested.get()) {
            // Cleared first and restored when the image is null or processing fails, so the
            // snapshot is retried on the next frame.
            snapshotRequested.set(false);

            img = image.getImage();
            if(img==null){snapshotRequested.set(true);image.close();return;}
            try {
                Bitmap bitmap = imageConverter.toBitmap(img);
                int rotation = image.getImageInfo().getRotationDegrees();

                if(bitmapCallback!=null) {
                    // Needs setCropParams to have been called first, because cropRegion is
                    // dereferenced here.
                    Bitmap cropped = PhotoBitmapUtils.cropForCamera(new BitmapPhoto(bitmap, rotation), faceParams,
                            new RectF(cropRegion.getLeft(), cropRegion.getTop(),
                                    cropRegion.getRight(), cropRegion.getBottom()),
                            cropScale, null);

                    byte[] data = PhotoBitmapUtils.encodeScaledJpeg(
                            cropped, 40, 480f, 640f, 0f, BackgroundCameraLibraryEnum.CAMERAX);

                    frameCallback.onFrame(data, rotation);
                    //processing image for ui

                    Matrix matrix = new Matrix();
                    // Turns the UI bitmap by the frame's rotation in degrees, so the UI gets a
                    // rotated copy while frameCallback gets the JPEG and the rotation separately.
                    matrix.postRotate(image.getImageInfo().getRotationDegrees());

                    Bitmap finalRotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                    bitmapCallback.onBitmap(finalRotated);
                }else{
                    byte[] data = PhotoBitmapUtils.encodeScaledJpeg(
                            bitmap,20,480f,640f, rotation, BackgroundCameraLibraryEnum.CAMERAX);

                    frameCallback.onFrame(data, rotation);
                }
            }catch (Exception e){
                snapshotRequested.set(true);
            }
        }

        // Every path that reaches this point closes the frame, including those where no request
        // was served.
        image.close();
    }

    //this thread handles recognition session
    //engine process method is called multiple times with new engine image and result is shown in UI
    private class RecognitionTask extends AsyncTask<Void, FrameResults.ProgressResult, Void>{
        @Override
        protected Void doInBackground(Void... params) {
            while(true){
                try {
                    // Blocks until analyze delivers a frame; stopSession also releases this permit
                    // so the loop wakes, sees running false and exits.
                    resultPermits.acquire();

                    if(!running||previewView==null)
                        break;

                    //engine image of the latest frame, rotated by the frame rotation
                    com.garretec.common.Image frame = CameraSession.this.frame.getEngineImage();
                    // Quarter turns from degrees: 90 gives 1, 270 gives 3.
                    frame.Rotate90(lastRotation/90);
                    //engine processing engine image and checking result
                    IdResult result = session.Process(frame);

                    //passing preview and image sizes to the overlay
                    overlayView.setFrameSizes(previewView.getWidth(), previewView.getHeight(),
                            frame.GetSize().getWidth(),frame.GetSize().getHeight());

                    //invoking result in UI
                    publishProgress(new FrameResults.ProgressResult(result,CameraSession.this.frame, true));
                }catch (Exception e){
                    // An error is reported and the loop keeps waiting for the next frame instead
                    // of ending; the frame's permit goes back so analyze hands over the next one.
                    listener.onError(e.getMessage());
                    if(processPermits!=null)
                        processPermits.release();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(FrameResults.ProgressResult... values) {
            // Runs on the UI thread, so the overlay and listener are updated there.
            final FrameResults.ProgressResult result = values[0];
            final IdResult idResult = result.getResult();

            if(overlayView!=null){
                overlayView.setResult(idResult);
                overlayView.invalidate();
            }

            //update ui
            if(listener!=null){
                listener.onFrameResult(result);
            }
            // Returning the permit here lets analyze hand over the next frame only after this
            // result is shown.
            if(processPermits!=null)
                processPermits.release();
        }
    }

    //this method loads the engine model from the given file path in the background
    public void start(Context context, SessionListener listener, String path){
        this.listener=listener;
        this.context=context;
        imageConverter=new ImageConverter2(this.context);
        // The model is loaded in the background; startSession does nothing until that load has set
        // engineReady.
        new ModelLoadTask(path).execute();
    }

    //method setCropParams initializes the parameters used to crop the snapshot
    public void setCropParams(Size2 faceParams,double cropScale,CroppingArea cropRegion) {
        this.faceParams = faceParams;
        this.cropScale = cropScale;
        this.cropRegion = cropRegion;
    }

    //method release cleans views and callbacks
    public void release(){
        if(previewView!=null) {
            previewView.removeAllViews();
            previewView.removeAllViewsInLayout();
            previewView=null;
        }
        if(overlayView!=null){
            overlayView.clear();
            overlayView.invalidate();
            overlayView=null;
        }
        // Without an overlay no session may start until attachPreview is called again.
        previewAttached=false;
        frameCallback=null;bitmapCallback=null;
        captureListener=null;faceParams=null;cropRegion=null;
    }

    //this method reads the whole model file
    byte[] readFile(File file) throws IOException {
        // The cast to int limits this to files shorter than 2^31 bytes.
        byte[] buffer = new byte[(int) file.length()];
        byte[] result = new byte[(int) file.length()];
        InputStream input = new FileInputStream(file);
        try {
            int positionRead = input.read(buffer, 0, buffer.length);
            // A single read may return fewer bytes than asked. The rest is read through result and
            // copied in after the bytes already read; for example, with 100 bytes and a first read
            // of 60, the next 40 go to offset 60.
            if (positionRead < buffer.length) {
                int toRead = result.length - positionRead;
                while (toRead > 0) {
                    int read = input.read(result, 0, toRead);
                    System.arraycopy(result, 0,buffer,result.length-toRead,read);
                    toRead -= read;
                }
            }
        } finally {
            input.close();
        }
        return buffer;
    }

    //method attach preview sets overlay view and provides it with preview view
    public void attachPreview(RelativeLayout layout, PreviewView previewView){
        // Needs a context from start or initLogging; otherwise nothing is attached and
        // startSession stays a no-op.
        if(context!=null) {
            overlayView = new OverlayView(context);

            this.previewView=previewView;

            layout.addView(overlayView);

            previewAttached=true;
        }
    }

    /**
     * Replaces the context and the image converter that start created.
     */
    public void initLogging(@NotNull Context applicationContext, @NotNull GallazaInternalLoggingHandlerUseCase loggingHandler) {
        this.context = applicationContext;
        imageConverter = new ImageConverter2(this.context);
        this.loggingHandler = loggingHandler;
    }

    //configures and spawns a recognition session, then starts the recognition task
    public void startSession(String idType, String sessionMode, String sessionToken) {
        // Silently does nothing unless the engine is loaded and a preview is attached.
        if(engineReady&&previewAttached) {
            try {
                sessionSettings.SetCurrentMode(sessionMode);
                // All document types are cleared so that only idType is enabled.
                sessionSettings.RemoveEnabledDocumentTypes("*");
                sessionSettings.AddEnabledDocumentTypes(idType);
                sessionSettings.SetOption("common.sessionTimeout","10.0");
                sessionSettings.SetOption("common.enableMultiThreading","true");
                sessionSettings.SetOption("common.extractRawFields","false");
                sessionSettings.SetOption("common.extractImageFieldsInSourceResolution","false");
                session = engine.SpawnSession(sessionSettings, sessionToken);

                // New semaphores per session: the first frame is accepted at once, and the task
                // waits until a frame arrives.
                processPermits=new Semaphore(1,true);
                resultPermits=new Semaphore(0,true);

                // Set before the task starts, so its first check after acquiring a permit does not
                // end the loop.
                running=true;
                new RecognitionTask().execute();
                listener.onSessionStarted();
            }catch (Exception e){
                String errorMessage="Error while spawning session: "+ e.toString();
                listener.onSessionStopped();
                listener.onError(errorMessage);
            }
        }
    }

    //stops session
    public void stopSession(boolean fullStop){
        if(running) {
            running = false;
            // Both permits are released so neither analyze nor RecognitionTask stays blocked after
            // the stop.
            processPermits.release();
            resultPermits.release();
            listener.onSessionStopped();
            overlayView.clear();
            overlayView.invalidate();
            // Only a full stop takes the overlay off its parent; otherwise it is just cleared.
            if(fullStop) {
                ViewGroup parentViewGroup = (ViewGroup) overlayView.getParent();
                if(parentViewGroup!=null)
                    parentViewGroup.removeView(overlayView);
            }
        }
    }

    //sets snapshot callbacks and requests a snapshot
    public void setCallbacks(FrameCallback frame,BitmapCallback bmp){
        frameCallback=frame;
        bitmapCallback=bmp;

        // The next analyzed frame serves the snapshot, even when no session is running.
        snapshotRequested.set(true);
    }

    public void requestCapture(CaptureListener listener){
        captureListener=listener;
        // A pending snapshot is cancelled so the capture gets the next frame.
        snapshotRequested.set(false);
        captureRequested.set(true);
    }
}
