/*
 * Runs a camera-preview QR scanner screen. On resume it starts a background handler thread and
 * opens the first camera that does not face front once the preview texture exists, sizing the
 * preview to the sensor's full-resolution aspect ratio and to the display. Opening the device
 * starts a capture session whose repeating preview request reports each completed frame to
 * CaptureResultCallback. That callback grabs the texture's bitmap at most once per second and
 * feeds it to a QR-only BarcodeDetector. The first decoded value goes to the subclass through
 * onBarcodeDecoded, and scanState then blocks further decoding until setScanPaused(false, ...)
 * clears it. A one-permit semaphore orders camera opening against the closing done in onPause,
 * which closes the camera before stopping the thread.
 */
package app.qrcode;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Vibrator;
import android.util.Log;
import android.util.Size;
import android.util.SparseArray;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.app.App;
import com.galmebex.dp.books.lib.android.qrcode.AutoFitTextureView;
import com.galmebex.dp.books.lib.android.qrcode.ScanView;

import base.BaseActivity;
import app.common.ContextUtils;
import app.common.ErrorLogger;
import app.device.ScreenUtils;
import app.model3.ViewProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public abstract class BaseQrCodeActivity extends BaseActivity<App> implements ViewProvider {
  /**
   * Created in onResume and stopped in onPause; the handler is passed to manager.openCamera and
   * setRepeatingRequest, so device-state and per-frame capture callbacks are delivered through it.
   */
  @Nullable public HandlerThread backgroundThread;
  @Nullable public Handler backgroundHandler;

  /**
   * Set in CameraStateCallback.onOpened and cleared on disconnect, error or prvCloseCamera;
   * onConfigured checks it for null so that a session finishing after the camera was closed does
   * not start the preview.
   */
  @Nullable public CameraDevice cameraDevice;
  @Nullable public CameraCaptureSession captureSession;
  @Nullable public CaptureRequest.Builder previewRequestBuilder;
  @Nullable public CaptureRequest previewRequest;

  /**
   * Chosen in openCamera before the device opens; onOpened sizes the texture buffer with it, and
   * configureTransform and the landscape bitmap rotation read it with height and width swapped.
   */
  @Nullable public Size previewSize;
  @Nullable public BarcodeDetector barcodeDetector;
  /**
   * Single permit, taken in openCamera before the system is asked to open a device. It is given
   * back when onOpened finishes, when a disconnect or error comes before opening, or at once if no
   * open is attempted. prvCloseCamera takes it too, so closing waits for an open in progress.
   */
  @NonNull public final Semaphore cameraOpenLock = new Semaphore(1);

  /**
   * 0 lets frames be decoded, 1 is set after a barcode is decoded, and 2 is set by
   * setScanPaused(true, ...); both 1 and 2 make onCaptureCompleted skip frames, and only the
   * delayed reset in setScanPaused returns it to 0.
   */
  public int scanState = 0;
  public boolean useCamera = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.act_qrcode_new);

    Window window = getWindow();
    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    // Decided once per creation; when false no detector is built, the scan line is hidden, and
    // onResume neither starts the thread nor opens the camera.
    this.useCamera = !this.isCameraDisabled();

    if (this.useCamera) {
      int mode = Barcode.QR_CODE;
      this.barcodeDetector =  new BarcodeDetector.Builder(this).setBarcodeFormats(mode).build();
      // A detector that is not operational is only logged here; decode checks isOperational again
      // on each frame and skips detection while it is false.
      if (!this.barcodeDetector.isOperational()) {
        Log.e("Dana-E", "onCreateView(): !detector.isOperational()");
      }
    }

    this.bindBackButton();

    ScanView scanView = this.findViewById(R.id.svScanView);
    scanView.setDispScanLine(this.useCamera);
  }

  @Nullable
  @Override
  public View getAnchorView() {
    return (RelativeLayout) this.findViewById(R.id.rlMain);
  }

  @Override
  public void onPause() {
    // The camera and session are closed before the thread quits, because the camera callbacks are
    // delivered through backgroundHandler on that thread.
    this.prvCloseCamera();
    this.prvStopBackgroundThread();
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();

    if (this.useCamera) {
      this.prvStartBackgroundThread();
      AutoFitTextureView textureView = this.getTextureView();

      // If the texture already exists the camera opens now with the view's size; otherwise the
      // listener opens it when the surface becomes available, using the surface's size.
      if (textureView.isAvailable()) {
        this.openCamera(textureView.getWidth(), textureView.getHeight());
      } else {
        PreviewSurfaceListener previewSurfaceListener = new PreviewSurfaceListener();
        textureView.setSurfaceTextureListener(previewSurfaceListener);
      }
    }
  }

  public abstract boolean isCameraDisabled();

  @CallSuper
  public void setScanPaused(boolean paused, @NonNull String hint, boolean delay) {
    // The runnable sets scanState directly: pausing takes effect at once, while unpausing posts
    // the reset to 0 another 2000 ms later. With delay true both paths first wait 1000 ms, so
    // setScanPaused(false, hint, true) allows decoding again about 3000 ms after the call. The
    // Handlers are created on the calling thread, which must therefore have a Looper.
    Runnable workToDo = new Runnable() {
      @Override
      public void run() {
        if (paused) {
          scanState = 2;
        } else {
          Handler handler = new Handler();
          handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              scanState = 0;
            }
          }, 2000);
        }
      }
    };

    if (delay) {
      Handler handler = new Handler();
      handler.postDelayed(workToDo, 1000);
    } else {
      workToDo.run();
    }
  }

  public abstract void onBarcodeDecoded(@NonNull String barcode);

  /**
   * Ends the scan screen; subclasses that report a result to their caller finish with it instead.
   */
  public void finishScan() {
    finish();
  }

  /**
   * Orders sizes by pixel area; the height is widened to long before multiplying so large sizes
   * cannot overflow int, and Long.signum reduces the difference to -1, 0 or 1.
   */
  public static class SizeAreaComparator implements Comparator {
    @Override
    public int compare(Object arg0, Object arg1) {
      Size size0 = (Size) arg0;
      Size size1 = (Size) arg1;
      long area0 = size0.getWidth() * ((long) size0.getHeight());
      long area1 = size1.getWidth() * ((long) size1.getHeight());
      return Long.signum(area0 - area1);
    }
  }

  /**
   * Keeps only sizes that fit within maxWidth by maxHeight and share selectedSize's aspect ratio
   * (tested with integer division). It returns the smallest of those at least width by height,
   * otherwise the largest smaller one, otherwise sizeArr[0]. Example: selectedSize 4032x3024,
   * target 1440x1080, limit 1920x1080. 1920x1440 is too tall; 1440x1080 passes because
   * 1440*3024/4032 = 1080 and it covers the target; 640x480 goes only to the smaller list. So
   * 1440x1080 is returned.
   */
  @NonNull
  public static Size chooseOptimalSize(Size[] sizeArr, int width, int height, int maxWidth, int maxHeight, Size selectedSize) {
    Size optimalSize = null;
    List<Size> sizeList0 = new ArrayList<>();
    List<Size> sizeList1 = new ArrayList<>();

    int w = selectedSize.getWidth();
    int h = selectedSize.getHeight();

    for (Size size : sizeArr) {
      if ((size.getWidth() <= maxWidth) && (size.getHeight() <= maxHeight) && (size.getHeight() == (size.getWidth() * h / w))) {
        if ((size.getWidth() >= width) && (size.getHeight() >= height)) {
          sizeList0.add(size);
        } else {
          sizeList1.add(size);
        }
      }
    }

    if (sizeList0.size() > 0) {
      optimalSize = Collections.min(sizeList0, new SizeAreaComparator());
    } else if (sizeList1.size() > 0) {
      optimalSize = Collections.max(sizeList1, new SizeAreaComparator());
    } else {
      Log.e("Dana-E", "prvChooseOptimalSize(): Couldn't find any suitable preview size");
      optimalSize = sizeArr[0];
    }

    return optimalSize;
  }

  /**
   * Only logs, under the given tag, when a camera callback runs while useCamera is false; it does
   * not stop the callback.
   */
  public static void checkUseCamera(BaseQrCodeActivity inst, String tag) {
    if (!inst.useCamera) Log.e("Dana-E", "prvCheckUseCamera(): " + tag);
  }

  public class PreviewSurfaceListener implements TextureView.SurfaceTextureListener {
    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
      BaseQrCodeActivity.checkUseCamera(BaseQrCodeActivity.this, "PrvSurfaceTextureListener.onSurfaceTextureAvailable()");
      // Opens with the surface's reported size, the same path onResume takes when the texture is
      // already available.
      openCamera(width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
      BaseQrCodeActivity.checkUseCamera(BaseQrCodeActivity.this, "PrvSurfaceTextureListener.onSurfaceTextureDestroyed()");
      // Returning true lets the TextureView release the SurfaceTexture itself.
      return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
      BaseQrCodeActivity.checkUseCamera(BaseQrCodeActivity.this, "PrvSurfaceTextureListener.onSurfaceTextureSizeChanged()");
      configureTransform(width, height);
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
      BaseQrCodeActivity.checkUseCamera(BaseQrCodeActivity.this, "PrvSurfaceTextureListener.onSurfaceTextureUpdated()");
    }
  }

  public class CameraStateCallback extends CameraDevice.StateCallback {
    /**
     * Records whether onOpened ran, because onOpened already releases cameraOpenLock and a later
     * disconnect or error must not release it a second time.
     */
    private boolean opened = false;

    @Override
    public void onOpened(@NonNull CameraDevice camera) {
      BaseQrCodeActivity.checkUseCamera(BaseQrCodeActivity.this, "PrvCameraDevStateCallback.onOpened()");
      opened = true;
      cameraDevice = camera;

      try {
        SurfaceTexture texture = getTextureView().getSurfaceTexture();

        if (texture == null) {
          Log.e("Dana-E", "prvCreatePreviewSession(): texture == null");
        } else {
          // The buffer is sized to previewSize so the texture receives frames at the chosen
          // resolution; the single Surface is both the request target and the session's only
          // output.
          if (previewSize != null) {
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
          } else {
            Log.e("Dana-E", "prvCreatePreviewSession(): mPreviewSize == null");
          }

          Surface surface = new Surface(texture);
          previewRequestBuilder = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
          previewRequestBuilder.addTarget(surface);
          CameraCaptureSession.StateCallback callback = new CaptureSessionCallback();
          camera.createCaptureSession(Collections.singletonList(surface), callback, null);
        }
      } catch (CameraAccessException e) {
        Log.e("Dana-E", "prvCreatePreviewSession(): e = " + e);
      } finally {
        // Released however session setup ended, since the device is now open and prvCloseCamera
        // may close it.
        cameraOpenLock.release();
      }
    }

    @Override
    public void onDisconnected(@NonNull CameraDevice camera) {
      BaseQrCodeActivity.checkUseCamera(BaseQrCodeActivity.this, "PrvCameraDevStateCallback.onDisconnected()");
      if (!opened) {
        cameraOpenLock.release();
      }
      camera.close();
      cameraDevice = null;
    }

    @Override
    public void onError(@NonNull CameraDevice camera, int error) {
      BaseQrCodeActivity.checkUseCamera(BaseQrCodeActivity.this, "PrvCameraDevStateCallback.onError()");
      if (!opened) {
        cameraOpenLock.release();
      }
      camera.close();
      cameraDevice = null;
      // An error also ends the activity once the device is closed.
      finish();
    }
  }

  public class CaptureSessionCallback extends CameraCaptureSession.StateCallback {

    @Override
    public void onConfigured(@NonNull CameraCaptureSession session) {
      BaseQrCodeActivity.checkUseCamera(BaseQrCodeActivity.this, "onConfigured()");

      // The device is null when it was closed or lost while the session was being configured, and
      // then the preview is not started.
      if (cameraDevice == null) {
        return;
      }

      // When the session is ready, we start displaying the preview.
      captureSession = session;

      // Auto focus should be continuous for camera preview.
      if (previewRequestBuilder == null) {
        Log.e("Dana-E", "PrvCameraCaptureSessionStateCallback.onConfigured(): mPreviewRequestBuilder == null");
      } else {
        previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
        previewRequest = previewRequestBuilder.build();

        // Finally, we start displaying the camera preview.
        // prvGotoPreview
        if (captureSession == null) {
          Log.e("Dana-E", "prvGotoPreview(): mCaptureSession == null");
        } else if (previewRequest == null) {
          Log.e("Dana-E", "prvGotoPreview(): mPreviewRequest == null");
        } else {
          try {
            CameraCaptureSession.CaptureCallback captureCallback = new CaptureResultCallback();
            // The repeating request keeps frames coming; each configured session gets a fresh
            // CaptureResultCallback, so its lastDecodeTime starts at 0.
            captureSession.setRepeatingRequest(previewRequest, captureCallback, backgroundHandler);
          } catch (CameraAccessException e) {
            Log.e("Dana-E", "prvGotoPreview(): e = " + e);
          } catch (Exception e) {
            ErrorLogger.logWithException("prvGotoPreview(): e2 = ", e, "Dana-E");
          }
        }
      }
    }

    @Override
    public void onConfigureFailed(@NonNull CameraCaptureSession session) {
      BaseQrCodeActivity.checkUseCamera(BaseQrCodeActivity.this, "onConfigureFailed()");
      Log.e("Dana-E", "PrvCameraCaptureSessionStateCallback.onConfigureFailed(): Start");
    }
  }

  public class CaptureResultCallback extends CameraCaptureSession.CaptureCallback {
    public long lastDecodeTime = 0;

    @Override
    public void onCaptureCompleted(@NonNull CameraCaptureSession session,
        @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
      BaseQrCodeActivity.checkUseCamera(BaseQrCodeActivity.this, "onCaptureCompleted()");

      // Decoding stops after a barcode is found (1) or while paused (2), until setScanPaused
      // resets scanState to 0.
      if ((scanState == 1) || (scanState == 2)) {
        return;
      }

      long currTime = System.currentTimeMillis();
      // Throttles decoding to at most one attempt per 1000 ms: after an attempt ending at 10000
      // ms, a frame at 10500 ms is skipped and one at 11000 ms is decoded.
      if (currTime < lastDecodeTime + 1000) {
        return;
      }

      Bitmap bitmap;

      // In landscape, the view's bitmap is redrawn with the same rect mapping, cover scale and 90
      // * (rotation - 2) degree turn that configureTransform uses for ROTATION_90 and
      // ROTATION_270, giving -90 and 90 degrees respectively.
      if (ScreenUtils.isLandscape(BaseQrCodeActivity.this)) {
        Log.w("Dana-W", "onCaptureCompleted(): Config.isLandscape()");
        AutoFitTextureView textureView = getTextureView();
        Bitmap bitmap0 = textureView.getBitmap();

        if (bitmap0 == null) {
          bitmap = null;
        } else if (previewSize == null) {
          // Without a chosen preview size the bitmap is used unrotated.
          bitmap = bitmap0;
        } else {
          int rotation = getWindowManager().getDefaultDisplay().getRotation();
          Matrix matrix = new Matrix();
          RectF rectF1 = new RectF(0, 0, bitmap0.getWidth(), bitmap0.getHeight());
          RectF rectF2 = new RectF(0, 0, previewSize.getHeight(), previewSize.getWidth());
          float centerX = rectF1.centerX();
          float centerY = rectF1.centerY();
          rectF2.offset(centerX - rectF2.centerX(), centerY - rectF2.centerY());
          matrix.setRectToRect(rectF1, rectF2, Matrix.ScaleToFit.FILL);
          float scale = Math.max((float) bitmap0.getHeight() / previewSize.getHeight(), (float) bitmap0.getWidth() / previewSize.getWidth());
          matrix.postScale(scale, scale, centerX, centerY);
          matrix.postRotate(90 * (rotation - 2), centerX, centerY);
          bitmap = Bitmap.createBitmap(bitmap0, 0, 0, bitmap0.getWidth(), bitmap0.getHeight(), matrix, true);
        }
      } else {
        Bitmap bitmap0 = getTextureView().getBitmap();
        bitmap = bitmap0;
      }

      if (bitmap == null) {
        Log.e("Dana-E", "onCaptureCompleted(): bitmap == null");
        // Returning before the timestamp update means a missing bitmap does not start the
        // one-second wait, so the next frame is tried.
        return;
      } else {
        decode(bitmap);
      }

      // The time is taken after decoding, so the 1000 ms gap is measured from the end of the
      // previous attempt.
      lastDecodeTime = System.currentTimeMillis();
    }

    /**
     * Runs on the thread that delivers capture results; any exception from detection or from the
     * subclass callback is logged rather than thrown.
     */
    private void decode(Bitmap bitmap) {
      try {
        if (barcodeDetector == null || !barcodeDetector.isOperational()) {
          if (barcodeDetector == null) {
            Log.d("Dana-D", "prvDecode(): mBarcodeDetector == null");
          } else {
            boolean operationalResult = barcodeDetector.isOperational();
            Log.d("Dana-D", "prvDecode(): mBarcodeDetector.isOperational() = " + operationalResult);
          }
        } else {
          Frame frame = new Frame.Builder().setBitmap(bitmap).build();
          SparseArray<Barcode> barcodeArr = barcodeDetector.detect(frame);

          if (barcodeArr.size() != 0) {
            if (barcodeArr.size() > 1) {
              Log.i("Dana-I", "************************************************");
              Log.i("Dana-I", "prvDecode(): barcodeArr.size() = " + barcodeArr.size());

              for (int i = 0; i < barcodeArr.size(); i++) {
                Barcode code = barcodeArr.valueAt(i);
                Log.i("Dana-I", "prvDecode(): code.displayValue = " + code.displayValue);
              }

              Log.i("Dana-I", "************************************************");
            }

            // When several codes are found all are logged, but only the one at index 0 of the
            // SparseArray is reported.
            Barcode firstCode = barcodeArr.valueAt(0);

            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

            if (vibrator != null) {
              vibrator.vibrate(200);
            } else {
              Log.e("Dana-E", "prvNotifyDecode(): vibrator == null");
            }

            // Set before the subclass is told, so frames arriving while onBarcodeDecoded runs are
            // skipped; it stays 1 until setScanPaused(false, ...) schedules the reset.
            scanState = 1;
            onBarcodeDecoded(firstCode.displayValue);
          }
        }
      } catch (Exception e) {
        ErrorLogger.logWithException("prvDecode(): e = ", e, "Dana-E");
      }
    }
  }

  /**
   * Applies a matrix to the TextureView so that the sensor buffer, whose width and height are
   * previewSize swapped, fills the view at the current display rotation. For ROTATION_90 or
   * ROTATION_270 the view rect is mapped onto the centred buffer rect, scaled by the larger
   * view-to-preview ratio to cover the view, and turned 90 * (rotation - 2) degrees. ROTATION_180
   * only turns 180 degrees, and ROTATION_0 keeps the identity matrix.
   */
  public final void configureTransform(int viewWidth, int viewHeight) {
    if (previewSize == null) {
      Log.e("Dana-E", "prvConfigureTransform(): mPreviewSize == null");
    } else {
      Activity activity = this;
      int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
      Matrix matrix = new Matrix();
      RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
      RectF bufferRect = new RectF(0, 0, previewSize.getHeight(), previewSize.getWidth());
      float centerX = viewRect.centerX();
      float centerY = viewRect.centerY();

      if ((Surface.ROTATION_90 == rotation) || (Surface.ROTATION_270 == rotation)) {
        bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
        matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
        float scale = Math.max((float) viewHeight / previewSize.getHeight(), (float) viewWidth / previewSize.getWidth());
        matrix.postScale(scale, scale, centerX, centerY);
        matrix.postRotate(90 * (rotation - 2), centerX, centerY);
      } else if (Surface.ROTATION_180 == rotation) {
        matrix.postRotate(180, centerX, centerY);
      }

      AutoFitTextureView textureView = getTextureView();
      textureView.setTransform(matrix);
    }
  }

  public final AutoFitTextureView getTextureView() {
    return this.findViewById(R.id.texture);
  }

  private void prvStartBackgroundThread() {
    // A new thread is started on every resume; prvStopBackgroundThread quits and joins it on
    // pause.
    this.backgroundThread = new HandlerThread("QrCodeThread");
    this.backgroundThread.start();
    this.backgroundHandler = new Handler(this.backgroundThread.getLooper());
  }

  private void prvCloseCamera() {
    try {
      // Blocks until no open is in progress, so the device and session are not closed while
      // onOpened is still building the session; the permit is returned in finally.
      this.cameraOpenLock.acquire();

      if (this.captureSession != null) {
        this.captureSession.close();
        this.captureSession = null;
      }

      if (this.cameraDevice != null) {
        this.cameraDevice.close();
        this.cameraDevice = null;
      }
    } catch (InterruptedException e) {
      Log.e("Dana-E", "prvCloseCamera(): e = " + e);
      throw new RuntimeException("Interrupted while trying to lock camera closing.", e);
    } finally {
      this.cameraOpenLock.release();
    }
  }

  private void prvStopBackgroundThread() {
    if (this.backgroundThread != null) {
      // quitSafely lets messages already queued run before the looper ends, and join waits for
      // that; if the wait is interrupted, the fields stay set.
      this.backgroundThread.quitSafely();
      try {
        this.backgroundThread.join();
        this.backgroundThread = null;
        this.backgroundHandler = null;
      } catch (InterruptedException e) {
        Log.e("Dana-E", "prvStopBackgroundThread(): e = " + e);
      }
    }
  }

  public final void openCamera(int width, int height) {
    @SuppressLint("InlinedApi")
    String permission = Manifest.permission.CAMERA;
    final boolean isPermissionGranted = ContextUtils.hasPermission(this, permission);

    // Without the camera permission only a toast is shown: nothing is opened and the lock is not
    // touched.
    if (!isPermissionGranted) {
      ContextUtils.showToast(this, "prvOpenCamera(): Has not permission");
      return;
    }

    String cameraId = null;
    boolean swappedDimensions = false;
    CameraManager manager = (CameraManager) this.getSystemService(Context.CAMERA_SERVICE);

    // prvSetUpCameraOutputs
    try {
      String[] cameraIdList = manager.getCameraIdList();
      int size = cameraIdList.length;

      // Stops at the first camera that is not front-facing and has a stream configuration map; a
      // camera that reports no LENS_FACING counts as not front-facing.
      loopFor_cameraIdList:
      for (int i = 0; i < size; i++) {
        String camId = cameraIdList[i];
        CameraCharacteristics characteristics = manager.getCameraCharacteristics(camId);

        // We don't use a front facing camera.
        Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
        boolean isNotFacingFront = ((facing == null) || (facing != CameraCharacteristics.LENS_FACING_FRONT));
        boolean isOk = isNotFacingFront;

        if (!isOk) {continue;} // goto next camera

        StreamConfigurationMap configMap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        boolean isValidConfigMap = (configMap != null);
        isOk = isValidConfigMap;

        if (!isOk) {continue;} // goto next camera

        final int format = ImageFormat.JPEG;
        Size[] sizeArr = configMap.getOutputSizes(format);
        List<Size> sizeList = Arrays.asList(sizeArr);
        // The largest JPEG output size is the aspect-ratio reference for choosing the preview
        // size.
        Size largestSize = Collections.max(sizeList, new SizeAreaComparator());

        /**
         * We fit the aspect ratio of TextureView to the size of preview we picked.
         * Swap the width and height parameters if needed for the display rotation
         */
        // Windows Manager
        int displayRotation = this.getWindowManager().getDefaultDisplay().getRotation();
        // AKA. Sensor Orientation
        Integer sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);

        // Width and height are swapped when sensor and display differ by 90 degrees: display
        // ROTATION_0 or ROTATION_180 with a 90 or 270 sensor, or ROTATION_90 or ROTATION_270 with
        // a 0 or 180 sensor.
        if (sensorOrientation != null) {
          switch (displayRotation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
              if ((sensorOrientation == 90) || (sensorOrientation == 270)) {
                swappedDimensions = true;
              }
              break;
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
              if ((sensorOrientation == 0) || (sensorOrientation == 180)) {
                swappedDimensions = true;
              }
              break;
            default:
              Log.e("Dana-E", "prvSetUpCameraOutputs(): Unexpected displayRotation <" + displayRotation + ">");
          }
        } else {
          Log.e("Dana-E", "prvSetUpCameraOutputs(): sensorOrientation == null");
        }

        Point displaySize = new Point();
        this.getWindowManager().getDefaultDisplay().getSize(displaySize);
        int rotatedPreviewWidth = width;
        int rotatedPreviewHeight = height;
        int maxPreviewWidth = displaySize.x;
        int maxPreviewHeight = displaySize.y;

        // Example: a 1080x2340 portrait display at ROTATION_0 with a 90-degree sensor and a
        // 1080x2000 view gives a 2000x1080 target and a 2340x1080 limit, which the clamp below
        // turns into 1920x1080.
        if (swappedDimensions) {
          rotatedPreviewWidth = height;
          rotatedPreviewHeight = width;
          maxPreviewWidth = displaySize.y;
          maxPreviewHeight = displaySize.x;
        }

        // Preview sizes are capped at 1920 by 1080 whatever the display size.
        if (maxPreviewWidth > 1920) {
          maxPreviewWidth = 1920;
        }

        if (maxPreviewHeight > 1080) {
          maxPreviewHeight = 1080;
        }

        Class<SurfaceTexture> outputClass = SurfaceTexture.class;
        Size[] sizeArr1 = configMap.getOutputSizes(outputClass);
        previewSize = chooseOptimalSize(sizeArr1, rotatedPreviewWidth, rotatedPreviewHeight, maxPreviewWidth, maxPreviewHeight, largestSize);

        // We fit the aspect ratio of TextureView to the size of preview we picked.
        // prvConfigureCameraOutputs
        int orientation = getResources().getConfiguration().orientation;

        // In portrait the view gets the preview's height and width swapped, matching the rotated
        // image.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
          getTextureView().setCameraSize(previewSize.getWidth(), previewSize.getHeight());
        } else {
          getTextureView().setCameraSize(previewSize.getHeight(), previewSize.getWidth());
        }

        cameraId = camId;
        break loopFor_cameraIdList;
      }

      if (cameraId == null) {
        Log.e("Dana-E", "prvSetUpCameraOutputs(): Can't find camera");
      }
    } catch (CameraAccessException e) {
      Log.e("Dana-E", "prvSetUpCameraOutputs(): e = " + e);
    } catch (NullPointerException e) {
      Log.e("Dana-E", "prvSetUpCameraOutputs(): e = " + e);
      String msg = getString(R.string.camera_error);
      ContextUtils.showAlert(this, msg, null);
    }

    // The transform is applied even when no camera was found, using previewSize from this call or
    // an earlier one.
    this.configureTransform(width, height);

    try {
      // Waits up to 2500 ms for an earlier open or close to finish, and throws if it does not.
      boolean ok = this.cameraOpenLock.tryAcquire(2500, TimeUnit.MILLISECONDS);

      if (!ok) {
        throw new RuntimeException("Time out waiting to lock camera opening.");
      }

      if (cameraId != null) {
        CameraDevice.StateCallback callback = new CameraStateCallback();
        // From here the permit belongs to CameraStateCallback, which releases it in onOpened or,
        // if opening fails first, in onDisconnected or onError.
        manager.openCamera(cameraId, callback, this.backgroundHandler);
      } else {
        // No camera will be opened, so no callback gives the lock back.
        this.cameraOpenLock.release();
      }
    } catch (CameraAccessException e) {
      Log.e("Dana-E", "prvOpenCamera(): e = " + e);
      // The callback never runs when openCamera throws, so the permit is returned here.
      this.cameraOpenLock.release();
    } catch (InterruptedException e) {
      Log.e("Dana-E", "prvOpenCamera(): e = " + e);
      throw new RuntimeException("Interrupted while trying to lock camera opening.", e);
    }
  }
}
