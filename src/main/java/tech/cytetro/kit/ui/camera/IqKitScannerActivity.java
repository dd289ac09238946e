/*
 * Runs a camera scanning screen. startScanning installs a preview callback, and onPreviewFrame
 * sends a frame on only when shouldScanNow allows it: 750 ms have passed, the screen is resumed,
 * no hint panel is showing, the device is steady, the single-thread executor is idle and no result
 * has been delivered yet. The executor thread turns the YUV frame into a rotated, cropped and
 * scaled Bitmap, then blocks in scanBitmap until ScanResultTask has handled KitClient's match on
 * the UI thread. Valid matches, and QR codes reported by CameraView, end in finishWithResult;
 * other outcomes restart the preview through showScanError. Zoom (pinch and volume keys), flash,
 * hint panels, gallery picks and permission requests are handled alongside, sharing flags such as
 * cameraActive, steady and resultDelivered.
 */
package tech.cytetro.kit.ui.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import tech.cytetro.api.model.PayloadData;
import app.component.sdk.DimenIds;
import app.component.sdk.DrawableIds;
import app.component.KitClient;
import app.component.sdk.LayoutIds;
import app.component.sdk.StringIds;
import app.component.sdk.StyleIds;
import app.component.ViewIds;
import app.component.sdk.support.common.Preferences;
import app.component.sdk.support.common.Sessions;
import app.component.sdk.support.common.YuvRotator;
import app.component.sdk.util.media.ImageDecoder;
import app.component.sdk.util.media.IoUtils;

import tech.cytetro.kit.core.room.model.SearchResult;
import tech.cytetro.kit.ui.app.BaseActivity;
import tech.cytetro.kit.ui.app.SearchResultActivity;
import tech.cytetro.kit.ui.camera.scan.BarcodeScanResult;

public class IqKitScannerActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
   /**
    * Holds a single thread, and both submitScan and shouldScanNow check its active count, so at
    * most one frame decode and search is submitted at a time; onDestroy shuts it down.
    */
   protected final ThreadPoolExecutor executor = (ThreadPoolExecutor)Executors.newFixedThreadPool(1);
   ScannerOverlayLayout scannerOverlay;
   SearchingOverlayLayout searchingOverlay;
   private boolean cameraActive;
   private boolean hintPending;
   private boolean steady;
   private TextView statusText;
   private View hintsView;
   private View notFoundHintsView;
   /**
    * Pixel height of the fixed button bar; scaleAndCropBitmap skips this many rows at the top of
    * each frame.
    */
   private int barHeight;
   private SensorObserver rotationTracker;
   /**
    * One-shot hook: when set, the next preview frame goes to it instead of being scanned, and the
    * field is then cleared.
    */
   protected IqKitScannerActivity.PreviewFrameListener pendingPreviewCallback;
   private int zoomLevel;
   private int maxZoom;
   private boolean zoomSupported;
   private boolean touchActive;
   private CameraView cameraView;
   private ImageView flashButton;
   private CameraOverlayView overlayView;
   private final Handler handler = new Handler();
   /**
    * Set by finishWithResult; while true, shouldScanNow refuses frames and onScanResults ignores
    * codes, until resetSearching in onResume clears it.
    */
   boolean resultDelivered = false;
   /**
    * Written on the executor thread when a decode starts and read on other threads, so it is
    * volatile; starting at the current time makes the first scan wait 750 ms.
    */
   volatile long lastFrameTime = System.currentTimeMillis();
   /**
    * Posted 2 s after a steady warning; it clears the warning text and sets steady back to true,
    * which lets scanning resume.
    */
   private final Runnable clearStatusTask = new Runnable() {
      @Override
      public void run() {
         IqKitScannerActivity.this.statusText.setText("");
         IqKitScannerActivity.this.steady = true;
      }
   };
   /**
    * Shows the not-found hints panel (type 2); cancelHintTimer removes it while it is pending.
    */
   private final Runnable showNotFoundHintsTask = new Runnable() {
      @Override
      public void run() {
         IqKitScannerActivity.this.setHintVisibility(View.VISIBLE, 2);
      }
   };
   /**
    * Index into PreviewRatio, advanced modulo its size for each scheduled frame.
    */
   private int ratioIndex;
   long lastPreviewTime = 0;
   private boolean returnResult = false;
   private String collectionId = null;
   /**
    * Shows the "attach_error_event" text of a CameraView broadcast in a dialog; it is registered
    * only between startScanning and stopScanning.
    */
   private BroadcastReceiver cameraErrorReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
         String message = intent.getStringExtra("attach_error_event");
         AlertDialog.Builder builder = new AlertDialog.Builder(IqKitScannerActivity.this, StyleIds.AlertDialogTheme);
         builder.setMessage(message);
         builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               dialog.dismiss();
            }
         }).show();
      }
   };

   private void cancelHintTimer() {
      if (this.hintPending) {
         this.handler.removeCallbacks(this.showNotFoundHintsTask);
         this.hintPending = false;
      }

   }

   /**
    * A new lock is made for each call. When waiting, the caller takes the lock before matchImage;
    * await then releases it so that ScanResultTask can take it and signal. Without waiting, the
    * method returns at once, which the gallery path needs because it runs on the UI thread.
    * ScanContinuation recycles the bitmap it is given.
    */
   private void scanBitmap(Bitmap bitmap, boolean waitForResult) {
      Lock lock = new ReentrantLock();
      Condition condition = lock.newCondition();
      if (waitForResult) {
         // held from before the search starts, so the signal cannot come before the wait
         lock.lock();
      }
      KitClient.Companion.matchImage(bitmap, this.collectionId, new ScanContinuation(this, bitmap, waitForResult, lock, condition));
      if (waitForResult) {
         // block the scan thread until the result has been handled on the UI thread
         try {
            condition.await();
         } catch (InterruptedException e) {
            e.printStackTrace();
         }

         lock.unlock();
      }

   }

   /**
    * Zoom moves a tenth of maxZoom per key press, with at least one step: maxZoom 30 gives ±3,
    * while maxZoom 5 gives 5/10 = 0, raised to ±1.
    */
   private int zoomStep(boolean zoomIn) {
      return Math.max(1, this.maxZoom / 10) * (zoomIn ? 1 : -1);
   }

   /**
    * Only the first result is used, and nothing happens once a result has been delivered or the
    * camera is inactive. A code carrying a URI becomes a "QR Code" payload and finishes without
    * being saved; other codes are only logged.
    */
   private void onScanResults(List<BarcodeScanResult> results) {
      if (!this.resultDelivered && this.cameraActive) {
         BarcodeScanResult result = results.get(0);
         Uri uri = result.getUri();
         Log.e("IqKitScannerActivity", "onScanResult QRCODE payload:" + uri);
         if (uri != null) {
            // Seconds since the epoch, narrowed to int.
            Integer timestamp = (int)(System.currentTimeMillis() / 1000L);
            PayloadData payload = new PayloadData("0", "0", "QR Code", 0, 0, 0, null, uri.toString(), null, null, 0.0F, null, timestamp, null);
            this.finishWithResult(payload, false);
         } else {
            Log.d("IqKitScannerActivity", "sending barcode search request: " + result.getText());
         }

      }
   }

   /**
    * Runs on the executor thread. Worked example with the ONE ratio and a 1080x1920 frame:
    * widthScale = 1200/1080 ≈ 1.11 and heightScale = 1200/(1920*0.7 = 1344) ≈ 0.893, so scale is
    * 0.893. The crop keeps full width and rows from barHeight down to row 1344. After scaling, the
    * crop is about 964 px wide.
    */
   private void scaleAndCropBitmap(Bitmap bitmap) {
      PreviewRatio ratio = PreviewRatio.values()[this.ratioIndex];
      int height = bitmap.getHeight();
      float widthScale = 1200.0F / ((float)bitmap.getWidth() * ratio.widthRatio);
      float heightScale = 1200.0F / ((float)height * ratio.heightRatio);
      // only scale down, never up
      float scale = 1.0F;
      if (widthScale < 1.0F || heightScale < 1.0F) {
         // The smaller factor is chosen so that both cropped dimensions end up at most 1200 px.
         if (widthScale < heightScale) {
            heightScale = widthScale;
         }

         scale = heightScale;
      }

      int cropWidth = (int)((float)bitmap.getWidth() * ratio.widthRatio);
      int top = this.barHeight;
      int cropHeight = (int)((float)height * ratio.heightRatio);
      Matrix matrix = new Matrix();
      matrix.postScale(scale, scale);
      // The crop starts below the bar, so its height is cropHeight - top, and top must be less
      // than cropHeight. The scan waits for its result, so the full frame is recycled only after
      // the outcome has been handled.
      this.scanBitmap(Bitmap.createBitmap(bitmap, 0, top, cropWidth, cropHeight - top, matrix, true), true);
      bitmap.recycle();
   }

   /**
    * Runs on the UI thread, from ScanResultTask or onScanResults. Setting resultDelivered stops
    * further frame scans. saveResult is true for image matches and false for QR codes. If
    * returnResult is set, the screen closes and returns the payload; otherwise it stays open and
    * starts the result screen.
    */
   final void finishWithResult(PayloadData payload, boolean saveResult) {
      this.updateFlashIconOff();
      this.cancelHintTimer();
      this.scannerOverlay.resetScanState();
      this.resultDelivered = true;
      if (saveResult) {
         SearchResult searchResult = new SearchResult(payload);
         KitClient.database.upsertPreservingFavorite(searchResult, false);
      }

      if (this.returnResult) {
         Intent data = new Intent();
         data.putExtra("data", new Gson().toJson(payload));
         // The payload JSON travels under the "data" extra.
         this.setResult(Activity.RESULT_OK, data);
         this.finish();
      } else {
         this.openResultActivity(payload);
      }

   }

   /**
    * Camera and storage permissions are requested together under code 10101, which
    * onRequestPermissionsResult handles. When the system asks for a rationale, the request is made
    * only if the user taps yes in the dialog; cancelling the dialog makes no request.
    */
   private void requestCameraPermission() {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.CAMERA")) {
         AlertDialog.Builder builder = new AlertDialog.Builder(this);
         builder.setCancelable(true);
         builder.setTitle(this.getString(StringIds.camera_permission_dialog_title));
         builder.setMessage(this.getString(StringIds.camera_permission_dialog_message));
         builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               ActivityCompat.requestPermissions(IqKitScannerActivity.this, new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE"}, 10101);
            }
         });
         builder.create().show();
      } else {
         ActivityCompat.requestPermissions(this, new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE"}, 10101);
      }
   }

   /**
    * Acts only when isActivityResumed() is true. The preview is restarted in both cases. An error text
    * appears only if the searching overlay is showing. A non-null payload means the search
    * answered with an invalid result; null means a failed search, shown as "Time Out". Any
    * exception is logged and dropped.
    */
   final void showScanError(PayloadData payload) {
      try {
         if (this.isActivityResumed()) {
               if (payload != null) {
                  this.cameraView.restartPreview();
                  if (!this.searchingOverlay.isShowing()) {
                     return;
                  }

                  this.searchingOverlay.showError("No Search Results Returned", "Please ensure object is in focus\nand within the camera frame\nand try again.");
                  return;
               }

               this.cameraView.restartPreview();
               if (!this.searchingOverlay.isShowing()) {
                  return;
               }

               this.searchingOverlay.showError("Time Out", this.getString(StringIds.general_error));
               return;
         }
      } catch(Exception e) {
         Log.e("IqKitScannerActivity", "error returning error" + e);
      }
   }

   /**
    * hintType 1 selects the main hints panel; any other value selects the not-found panel. The
    * status text gets the opposite visibility. The overlay gets the opposite visibility only when
    * allowsOverlayHints is true and is GONE otherwise. Whenever the overlay ends up not visible, a
    * pending hint timer is cancelled. A visible panel also makes canScan false.
    */
   private void setHintVisibility(int visibility, int hintType) {
      View hint;
      if (hintType == 1) {
         hint = this.hintsView;
      } else {
         hint = this.notFoundHintsView;
      }

      hint.setVisibility(visibility);
      int otherVisibility;
      if (visibility == View.VISIBLE) {
         otherVisibility = View.INVISIBLE;
      } else {
         otherVisibility = View.VISIBLE;
      }

      this.statusText.setVisibility(otherVisibility);
      if (this.allowsOverlayHints()) {
         visibility = otherVisibility;
      } else {
         visibility = View.GONE;
      }

      this.overlayView.setVisibility(visibility);
      if (this.overlayView.getVisibility() != View.VISIBLE) {
         this.cancelHintTimer();
      }

   }

   /**
    * A warning sets steady to false, which stops shouldScanNow, and reposts clearStatusTask so the
    * 2 s count restarts with each warning. Passing false only sets steady to true and leaves the
    * text as it is.
    */
   private void setSteadyWarning(boolean showWarning) {
      this.steady = !showWarning;
      if (showWarning) {
         Log.d("IqKitScannerActivity", "Setting camera status warning text");
         this.statusText.setText(this.getString(StringIds.camera_steady_warning));
         this.handler.removeCallbacks(this.clearStatusTask);
         this.handler.postDelayed(this.clearStatusTask, 2000L);
      }

   }

   /**
    * The decode runs on the executor. lastFrameTime is stamped when the decode starts, so the 750
    * ms gap in shouldScanNow is measured from that point. A null bitmap from decodeFrame drops the
    * frame.
    */
   private void scheduleFrameDecode(final byte[] data, final Camera camera, IqKitScannerActivity.PreviewRatio ratio) {
      this.submitScan(new Runnable() {
         @Override
         public void run() {
            IqKitScannerActivity.this.lastFrameTime = System.currentTimeMillis();
            Bitmap bitmap = IqKitScannerActivity.this.decodeFrame(data, camera);
            if (bitmap == null) {
               Log.e("IqKitScannerActivity", "invalid bitmap, aborting");
            } else {
               IqKitScannerActivity.this.scaleAndCropBitmap(bitmap);
            }
         }
      });
   }

   /**
    * Levels below 0 or above maxZoom are ignored, not clamped. A level equal to the current one is
    * skipped. zoomLevel is stored before the camera call.
    */
   private void setZoom(int level) {
      if (!this.zoomSupported) {
         Log.d("IqKitScannerActivity", "somehow update zoom was called when zoom not supported. level: " + level);
      } else if (level != this.zoomLevel) {
         if (level < 0) {
            return;
         }

         if (level > this.maxZoom) {
            return;
         }

         try {
            Log.d("IqKitScannerActivity", "setting zoom to " + level);
            this.zoomLevel = level;
            this.cameraView.setZoom(level);
         } catch (Exception e) {
            Log.e("IqKitScannerActivity", "error zooming camera" + e);
         }
      }

   }

   /**
    * Reads the zoom capabilities; a negative current or maximum zoom turns zoom off and stores -1
    * in both. Pinch and tap detectors are attached to scannerOverlay. onPreviewFrame calls this
    * again on every frame while zoom is off.
    */
   @SuppressLint({"ClickableViewAccessibility"})
   private void initZoomGestures() {
      this.zoomSupported = this.cameraView.isZoomSupported();
      if (this.zoomSupported) {
         this.zoomLevel = this.cameraView.getZoom();
         this.maxZoom = this.cameraView.getMaxZoom();
         if (this.zoomLevel >= 0 && this.maxZoom >= 0) {
            final GestureDetector gestureDetector = new GestureDetector(this, new IqKitScannerActivity.GestureListener());
            final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(this, new IqKitScannerActivity.ScaleListener());
            this.scannerOverlay.setOnTouchListener(new View.OnTouchListener() {
               @Override
               public boolean onTouch(View view, MotionEvent event) {
                  // When the tap or fling detector takes the event, an ACTION_CANCEL copy goes
                  // to the scale detector so that a pinch in progress stops.
                  if (gestureDetector.onTouchEvent(event)) {
                     // cancel any scale gesture in progress
                     MotionEvent cancelEvent = MotionEvent.obtain(event);
                     cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                     scaleDetector.onTouchEvent(cancelEvent);
                     cancelEvent.recycle();
                     return true;
                  } else {
                     // The scale detector gets screen coordinates, so the pinch focus does not
                     // depend on where the overlay sits.
                     MotionEvent rawEvent = MotionEvent.obtain(event);
                     rawEvent.setLocation(event.getRawX(), event.getRawY());
                     boolean handled = scaleDetector.onTouchEvent(rawEvent);
                     rawEvent.recycle();
                     return handled;
                  }
               }
            });
         } else {
            this.zoomLevel = -1;
            this.maxZoom = -1;
            this.zoomSupported = false;
         }
      }

   }

   /**
    * Below API 23 permissions are granted at install.
    */
   private boolean hasPermission(String permission) {
      boolean granted;
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
         granted = true;
      } else {
         granted = false;
      }

      return granted || ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
   }

   /**
    * Called when the overlay starts a scan. Without camera permission it only makes the request;
    * onRequestPermissionsResult then resumes the camera but does not start scanning.
    */
   private void ensureCameraStarted() {
      if (!this.hasPermission("android.permission.CAMERA")) {
         this.requestCameraPermission();
      } else {
         this.startScanning();
      }

   }

   /**
    * Subclass hook; returning false keeps overlayView GONE in startScanning and setHintVisibility.
    */
   protected boolean allowsOverlayHints() {
      return false;
   }

   /**
    * Subclass hook that can veto scanning through canScan.
    */
   public boolean shouldBlockScan() {
      return false;
   }

   protected boolean canScan() {
      boolean active = this.isActivityResumed();
      boolean result = false;
      if (active && this.cameraActive && this.hintsView.getVisibility() != View.VISIBLE && this.notFoundHintsView.getVisibility() != View.VISIBLE && !this.shouldBlockScan()) {
         result = true;
      }

      return result;
   }

   /**
    * Subclass hook: returning true marks a fling as handled, which makes the touch listener cancel
    * any pinch.
    */
   protected boolean consumeFling(MotionEvent start, MotionEvent end) {
      return false;
   }

   /**
    * While zoom is supported the volume keys zoom instead of changing volume and are always
    * consumed. Each ACTION_DOWN, including key repeats, moves one step.
    */
   @Override
   public boolean dispatchKeyEvent(KeyEvent event) {
      int action = event.getAction();
      int keyCode = event.getKeyCode();
      boolean supported = this.zoomSupported;
      boolean pressed = true;
      // volume keys zoom the camera
      if (supported && (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
         if (action != KeyEvent.ACTION_DOWN) {
            pressed = false;
         }

         this.touchActive = pressed;
         if (this.touchActive) {
            // Example: with maxZoom 30 and zoomLevel 12, volume up asks for 15; a result outside
            // 0..maxZoom is dropped by setZoom.
            int step = this.zoomStep(keyCode == KeyEvent.KEYCODE_VOLUME_UP);
            this.setZoom(step + this.zoomLevel);
         }

         return true;
      } else {
         return super.dispatchKeyEvent(event);
      }
   }

   /**
    * touchActive is true only while a pointer is down.
    */
   @Override
   public boolean dispatchTouchEvent(MotionEvent event) {
      switch (event.getAction()) {
         case MotionEvent.ACTION_DOWN:
            this.touchActive = true;
            break;
         case MotionEvent.ACTION_UP:
         case MotionEvent.ACTION_CANCEL:
            this.touchActive = false;
      }

      return super.dispatchTouchEvent(event);
   }

   /**
    * 11234 matches the pick request from onGalleryClick. The picked image is searched without
    * waiting, since this runs on the UI thread.
    */
   @Override
   protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      if (requestCode == 11234 && resultCode == Activity.RESULT_OK) {
         // Decodes the picked image with 1200 as the size argument, the same 1200 px target as
         // camera frames; a read failure shows a toast and hides the overlay.
         Uri imageUri = data.getData();

         try {
            final Bitmap bitmap = ImageDecoder.decodeUri(this, imageUri, 1200, true, false);
            this.searchingOverlay.startSearch(bitmap, new SearchingOverlayLayout.SearchingOverlayCallback() {
               @Override
               public void onSearchFinished() {
                  // The overlay keeps showing the picked image, and the search recycles the bitmap it is given.
                  IqKitScannerActivity.this.scanBitmap(bitmap.copy(bitmap.getConfig(), false), false);
               }

               @Override
               public void onBackClick() {
                  IqKitScannerActivity.this.searchingOverlay.hide();
               }
            });
         } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            this.searchingOverlay.hide();
         }
      }

   }

   /**
    * Back closes an open hint panel, the main panel first, before leaving the screen.
    */
   @Override
   public void onBackPressed() {
      if (this.hintsView.getVisibility() == View.VISIBLE) {
         this.setHintVisibility(View.INVISIBLE, 1);
      } else if (this.notFoundHintsView.getVisibility() == View.VISIBLE) {
         this.setHintVisibility(View.INVISIBLE, 2);
      } else {
         super.onBackPressed();
      }

   }

   /**
    * Reads the return-result flag and collection id from the intent, binds the views and connects
    * the listeners. Zoom is set up from the first preview frame. Permissions are requested if
    * either is missing, and the gallery is enabled only when storage reading is allowed.
    */
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(LayoutIds.scanner_activity);
      this.hideActionBar();
      this.returnResult = this.getIntent().getBooleanExtra("isShouldReturnResultActivity", false);
      this.collectionId = this.getIntent().getStringExtra("collectionId");
      this.barHeight = this.getResources().getDimensionPixelSize(DimenIds.camera_activity_bar_fixed_size);
      this.cameraView = (CameraView)this.findViewById(ViewIds.camera_camera);
      this.overlayView = (CameraOverlayView)this.findViewById(ViewIds.camera_overlay);
      int flashButtonId = ViewIds.camera_button_bar_flash;
      this.flashButton = (ImageView)this.findViewById(flashButtonId);
      this.hintsView = this.findViewById(ViewIds.camera_hints);
      this.notFoundHintsView = this.findViewById(ViewIds.camera_notfound_hints);
      this.statusText = (TextView)this.findViewById(ViewIds.camera_status);
      // keep the screen on and lay out without window limits
      this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
      this.cameraView.setOnScanResultListener(new CameraView.ScanResultListener() {
         @Override
         public void onScanResults(List<BarcodeScanResult> results) {
            IqKitScannerActivity.this.onScanResults(results);
         }
      });
      this.cameraView.setOverlayView(this.overlayView);
      IqKitScannerActivity.HintButtonClickListener hintsClickListener = new IqKitScannerActivity.HintButtonClickListener(1);
      IqKitScannerActivity.HintButtonClickListener notFoundClickListener = new IqKitScannerActivity.HintButtonClickListener(2);
      this.hintsView.setOnClickListener(hintsClickListener);
      this.notFoundHintsView.setOnClickListener(notFoundClickListener);
      this.findViewById(ViewIds.camera_button_bar_hints).setOnClickListener(hintsClickListener);
      this.findViewById(ViewIds.hints_close).setOnClickListener(hintsClickListener);
      this.findViewById(ViewIds.notfound_hints_close).setOnClickListener(notFoundClickListener);
      this.findViewById(flashButtonId).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            IqKitScannerActivity.this.updateFlashIcon();
         }
      });
      this.rotationTracker = new SensorObserver(this.getApplicationContext(), new SensorObserver.OrientationListener() {
         @Override
         public void onStabilityChanged(boolean steady) {
            IqKitScannerActivity.this.setSteadyWarning(!steady);
         }
      });

      this.scannerOverlay = (ScannerOverlayLayout)findViewById(ViewIds.scannerOverlay);
      this.scannerOverlay.setListener(new ScannerOverlayLayout.ScannerOverlayListener() {
         @Override
         public void onGalleryClick() {
            Intent imageUploadIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            imageUploadIntent.setType("image/*");
            IqKitScannerActivity.this.startActivityForResult(imageUploadIntent, 11234);
         }

         @Override
         public void onScanCancel() {
            IqKitScannerActivity.this.stopScanning();
         }

         @Override
         public void onScanStart() {
            IqKitScannerActivity.this.ensureCameraStarted();
         }
      });
      this.searchingOverlay = (SearchingOverlayLayout)this.findViewById(ViewIds.searchingOverlay);
      this.overlayView.setVisibility(View.GONE);
      this.showHintsOnFirstRun();
      // One-shot callback: it sets up zoom once the camera delivers a frame, then removes itself;
      // startScanning later installs the scanning callback.
      this.cameraView.setPreviewCallback(new CameraView.PreviewFrameListener() {
         @Override
         public void onPreviewFrame(byte[] data, Camera camera) {
            IqKitScannerActivity.this.initZoomGestures();
            IqKitScannerActivity.this.cameraView.setPreviewCallback(null);
         }
      });
      if (!this.hasPermission("android.permission.CAMERA") || !this.hasPermission("android.permission.READ_EXTERNAL_STORAGE")) {
         this.requestCameraPermission();
      }
      if (hasPermission("android.permission.READ_EXTERNAL_STORAGE")){
         this.scannerOverlay.enableGallery();
      }


   }

   /**
    * shutdown stops the executor from taking new tasks and does not interrupt one that is running.
    */
   @Override
   protected void onDestroy() {
      super.onDestroy();
      this.executor.shutdown();
      if (this.scannerOverlay != null) {
         this.scannerOverlay.clearThumbnail();
      }
   }

   /**
    * Scanning stops and the camera pauses whenever the screen loses the foreground; if the session
    * is no longer valid the screen also closes.
    */
   @Override
   protected void onPause() {
      super.onPause();
      this.scannerOverlay.resetScanState();
      this.stopScanning();
      this.cameraView.pause();
      this.overlayView.setVisibility(View.GONE);
      if (!Sessions.isSessionValid(this)) {
         this.finish();
      }

   }

   /**
    * Only code 10101 is handled. Without camera permission the screen closes. With it, the camera
    * resumes at the current display rotation, and the gallery is enabled when storage reading is
    * also allowed.
    */
   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      if (requestCode == 10101) {
         if (this.hasPermission("android.permission.CAMERA")) {
            this.cameraView.resume(this.getWindowManager().getDefaultDisplay().getRotation());
            if (this.hasPermission("android.permission.READ_EXTERNAL_STORAGE")) {
               this.scannerOverlay.enableGallery();
            }
         } else {
            this.finish();
         }
      }

   }

   /**
    * Clears a delivered result so scanning can run again after returning from the result screen;
    * scanning itself restarts only through onScanStart.
    */
   @Override
   protected void onResume() {
      super.onResume();
      this.resetSearching();
      if (this.hasPermission("android.permission.CAMERA")) {
         this.cameraView.resume(this.getWindowManager().getDefaultDisplay().getRotation());
      }

   }

   /**
    * Re-applies immersive full screen each time the window regains focus, because system bars can
    * reappear while focus is lost.
    */
   @Override
   public void onWindowFocusChanged(boolean hasFocus) {
      super.onWindowFocusChanged(hasFocus);
      if (hasFocus) {
         // immersive sticky full screen
         this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
      }

   }

   /**
    * Default result handling, which subclasses can override: opens SearchResultActivity for the
    * payload.
    */
   protected void openResultActivity(PayloadData payload) {
      this.startActivity(SearchResultActivity.newIntent(this, new SearchResult(payload)));
   }

   /**
    * A pending one-shot listener takes the frame before any scan. Otherwise the frame is scanned
    * if shouldScanNow allows it, and the ratio index then advances.
    */
   public void onPreviewFrame(byte[] data, Camera camera) {
      int ratioCount = PreviewRatio.values().length;
      this.lastPreviewTime = System.currentTimeMillis();
      if (!this.zoomSupported) {
         this.initZoomGestures();
      }

      IqKitScannerActivity.PreviewFrameListener pending = this.pendingPreviewCallback;
      if (pending != null) {
         pending.onPreviewFrame(data, camera);
         this.pendingPreviewCallback = null;
      } else if (this.shouldScanNow()) {
         this.scheduleFrameDecode(data, camera, PreviewRatio.values()[this.ratioIndex]);
         // PreviewRatio has a single entry, so the index stays 0.
         this.ratioIndex = (this.ratioIndex + 1) % ratioCount;
      }

   }

   /**
    * The flag is stored before the panel is shown, so the hints appear automatically only on the
    * first run.
    */
   void showHintsOnFirstRun() {
      Context context = this.getApplicationContext();
      if (!Preferences.getBoolean(context, "shown_hints")) {
         Preferences.putBoolean(context, "shown_hints", true);
         this.setHintVisibility(View.VISIBLE, 1);
      }

   }

   protected void resetSearching() {
      if (this.resultDelivered) {
         this.searchingOverlay.hide();
         this.resultDelivered = false;
      }
   }

   /**
    * Undoes startScanning. The cameraActive check makes repeated calls do nothing, so the receiver
    * is not unregistered twice.
    */
   protected void stopScanning() {
      if (this.cameraActive) {
         LocalBroadcastManager.getInstance(this).unregisterReceiver(this.cameraErrorReceiver);
         this.cameraView.setPreviewCallback(null);
         this.overlayView.setOnTouchListener(null);
         this.updateFlashIconOff();
         this.rotationTracker.stop();
         this.cancelHintTimer();
         // Sets steady to true and leaves any warning text and clearStatusTask as they are.
         this.setSteadyWarning(false);
         if (this.hintsView.getVisibility() == View.VISIBLE) {
            this.setHintVisibility(View.INVISIBLE, 1);
         } else if (this.notFoundHintsView.getVisibility() == View.VISIBLE) {
            this.setHintVisibility(View.INVISIBLE, 2);
         }

         this.cameraActive = false;
      }

   }

   /**
    * Rotates the raw frame to match the camera orientation, compresses it to JPEG at quality 100
    * and decodes the JPEG into a Bitmap. For 90 and 270 the width and height are swapped first, so
    * the rotators get the original preview size; a 1920x1080 preview at 90 becomes a 1080x1920
    * image. Returns null on any exception, and the stream is closed in every case.
    */
   protected Bitmap decodeFrame(byte[] data, Camera camera) {
      Camera.Parameters parameters = camera.getParameters();
      Camera.Size previewSize = parameters.getPreviewSize();
      ByteArrayOutputStream stream = null;

      try {
         int width = previewSize.width;
         int height = previewSize.height;
         // rotate the frame to match the camera orientation
         if (this.cameraView.getCameraOrientation() == 90) {
            width = previewSize.height;
            height = previewSize.width;
            data = YuvRotator.rotate90(data, height, width);
         } else if (this.cameraView.getCameraOrientation() == 180) {
            data = YuvRotator.rotate180(data, previewSize.width, previewSize.height);
         } else if (this.cameraView.getCameraOrientation() == 270) {
            width = previewSize.height;
            height = previewSize.width;
            data = YuvRotator.rotate270(data, height, width);
         }

         YuvImage image = new YuvImage(data, parameters.getPreviewFormat(), width, height, null);
         stream = new ByteArrayOutputStream();
         image.compressToJpeg(new Rect(0, 0, width, height), 100, stream);
         byte[] jpeg = stream.toByteArray();
         return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
      } catch (Exception e) {
         Log.d("IqKitScannerActivity", "error while decoding image", e);
         return null;
      } finally {
         IoUtils.closeQuietly(stream);
      }
   }

   /**
    * cycleFlashMode moves to the next mode and returns it; "on", "auto" and "torch" show the lit
    * icon, any other mode shows the off icon, and null leaves the icon unchanged.
    */
   protected void updateFlashIcon() {
      String flashMode = this.cameraView.cycleFlashMode();
      if (flashMode != null) {
         int icon;
         if (flashMode.equals("on") || flashMode.equals("auto") || flashMode.equals("torch")) {
            icon = DrawableIds.flash_on;
         } else {
            icon = DrawableIds.flash_off;
         }

         this.flashButton.setImageResource(icon);
      }
   }

   protected void updateFlashIconOff() {
      this.flashButton.setImageResource(DrawableIds.flash_off);
   }

   /**
    * Registers for camera error broadcasts, routes frames to onPreviewFrame, starts the motion
    * sensor and clears the steady flag. Setting cameraActive last makes canScan and onScanResults
    * accept input.
    */
   protected void startScanning() {
      IntentFilter filter = new IntentFilter("tech.cytetro.kit.ui.camera.CameraView.BROADCAST");
      LocalBroadcastManager.getInstance(this).registerReceiver(this.cameraErrorReceiver, filter);
      this.cameraView.setPreviewCallback(new CameraView.PreviewFrameListener() {
         @Override
         public void onPreviewFrame(byte[] data, Camera camera) {
            IqKitScannerActivity.this.onPreviewFrame(data, camera);
         }
      });
      this.rotationTracker.start();
      this.setSteadyWarning(false);
      int visibility;
      if (this.allowsOverlayHints()) {
         visibility = View.VISIBLE;
      } else {
         visibility = View.GONE;
      }

      this.overlayView.setVisibility(visibility);
      this.cameraActive = true;
   }

   /**
    * Every condition must hold: at least 750 ms since the last decode started, canScan, a steady
    * device, an idle executor and no delivered result.
    */
   protected boolean shouldScanNow() {
      boolean ready = false;
      if (System.currentTimeMillis() - this.lastFrameTime >= 750L) {
         if (this.canScan()) {
            if (this.steady) {
               if (this.executor.getActiveCount() == 0) {
                  if (!this.resultDelivered) {
                     ready = true;
                  }
               }
            }
         }
      }

      return ready;
   }

   /**
    * Refuses a task while one is running, so frames arriving during a search are dropped rather
    * than queued; scheduleFrameDecode ignores the return value.
    */
   protected boolean submitScan(Runnable task) {
      if (this.executor.getActiveCount() > 0) {
         Log.e("IqKitScannerActivity", "search already running");
         return false;
      } else {
         this.executor.submit(task);
         return true;
      }
   }

   /**
    * A single tap focuses the camera at the touch point; a fling counts as handled only when
    * consumeFling or the default listener says so.
    */
   private class GestureListener extends GestureDetector.SimpleOnGestureListener {
      @Override
      public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
         return IqKitScannerActivity.this.consumeFling(start, end) || super.onFling(start, end, velocityX, velocityY);
      }

      @Override
      public boolean onSingleTapUp(MotionEvent event) {
         IqKitScannerActivity.this.cameraView.focusAtTouch(event);
         return true;
      }
   }

    /**
     * Mode 1 toggles the main hints panel; mode 2 always hides the not-found panel.
     */
    private final class HintButtonClickListener implements View.OnClickListener {
        private int mode;

        public HintButtonClickListener(int mode) {
        this.mode = mode;
        }

        @Override
        public void onClick(View view) {
        int visibility;
        if (this.mode == 1 && IqKitScannerActivity.this.hintsView.getVisibility() != View.VISIBLE) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.INVISIBLE;
        }

        IqKitScannerActivity.this.setHintVisibility(visibility, this.mode);
        }
    }

   /**
    * Type of pendingPreviewCallback, the one-shot frame hook.
    */
   protected interface PreviewFrameListener {
      void onPreviewFrame(byte[] data, Camera camera);
   }

   /**
    * Fractions of the frame kept by scaleAndCropBitmap. The constructor takes the width first, so
    * ONE keeps the full width and 70% of the height.
    */
   private enum PreviewRatio {
      ONE(1.0F, 0.7F);

      final float heightRatio;
      final float widthRatio;

      private PreviewRatio(float widthRatio, float heightRatio) {
         this.widthRatio = widthRatio;
         this.heightRatio = heightRatio;
      }
   }

   /**
    * Tracks the total scale since the pinch began, clamped to 0.1–5, and maps it onto zoom
    * relative to the starting level. Example with maxZoom 30 and start 10: a scale of 1.5 gives 10
    * + 15 = 25; a scale of 0.5 gives (2 - 1) * -30 = -30, so 10 - 30 = -20 is requested, which
    * setZoom drops.
    */
   private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
      private float scale;
      private int startZoom;

      private int scaleToZoom(float scaleFactor) {
         int zoomDelta;
         if (scaleFactor >= 1.0F) {
            zoomDelta = (int)((scaleFactor - 1.0F) * (float)IqKitScannerActivity.this.maxZoom);
         } else {
            zoomDelta = (int)((1.0F / scaleFactor - 1.0F) * (float)(-IqKitScannerActivity.this.maxZoom));
         }

         return zoomDelta;
      }

      @Override
      public boolean onScale(ScaleGestureDetector detector) {
         this.scale *= detector.getScaleFactor();
         this.scale = Math.max(0.1F, Math.min(this.scale, 5.0F));
         IqKitScannerActivity.this.setZoom(this.startZoom + this.scaleToZoom(this.scale));
         return true;
      }

      @Override
      public boolean onScaleBegin(ScaleGestureDetector detector) {
         // Declines the pinch when zoomLevel is -1, as initZoomGestures stores when zoom is off.
         this.scale = 1.0F;
         this.startZoom = IqKitScannerActivity.this.zoomLevel;
         boolean canZoom;
         if (this.startZoom >= 0) {
            canZoom = true;
         } else {
            canZoom = false;
         }

         return canZoom;
      }

      @Override
      public void onScaleEnd(ScaleGestureDetector detector) {
         this.scale = 1.0F;
      }
   }
}
