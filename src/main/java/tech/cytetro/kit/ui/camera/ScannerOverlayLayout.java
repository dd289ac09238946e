package tech.cytetro.kit.ui.camera;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

import app.component.Drawables;
import app.component.Layouts;
import app.component.ViewIds;

import tech.cytetro.kit.ui.widget.CircularImageView;

/**
 * Camera overlay: a scan button that draws a pulsing ring while scanning, an info text above it,
 * and a gallery thumbnail to its left. All sizes are set in onSizeChanged from the view width.
 */
public class ScannerOverlayLayout extends RelativeLayout {

    Handler handler = new Handler();
    boolean scanning = false;
    int maxAlpha = 230;
    int alpha = 255;
    float baseSpeed = 5f;
    float speed = baseSpeed;
    float centerX;
    float centerY;
    float radius;
    int baseRadius, maxRadius;
    Paint paint;
    ImageView frameView;
    ImageButton scanButton;
    TextView infoText;
    CircularImageView galleryButton;
    Context context;
    ScannerOverlayListener listener;
    Vibrator vibrator;
    Bitmap thumbnail;

    /**
     * Posted 700 ms after the press goes down, so holding the button longer than that starts a
     * scan that lasts until release.
     */
    Runnable startScanTask = new Runnable() {
        @Override
        public void run() {

            galleryButton.setVisibility(View.INVISIBLE);
            infoText.setText("Scanning...");
            scanning = true;
            radius = baseRadius;
            postInvalidate();

            if(listener != null)
                listener.onScanStart();
        }
    };

    /**
     * Ends the fixed-length scan that a short tap starts, 5000 ms after release.
     */
    Runnable stopScanTask = new Runnable() {
        @Override
        public void run() {

            resetScanState();

            if(listener != null)
                listener.onScanCancel();
        }
    };

    public ScannerOverlayLayout(Context context) {

        super(context);
        setupViews(context);
    }

    public ScannerOverlayLayout(Context context, AttributeSet attrs) {

        super(context, attrs);
        setupViews(context);
    }

    public ScannerOverlayLayout(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        setupViews(context);
    }

    /**
     * Example: 20 dp at density 2.0 gives 40 px.
     */
    private float dpToPx(Context context, float dp) {

        return dp * context.getResources().getDisplayMetrics().density;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupViews(final Context context) {

        this.context = context;
        RelativeLayout.inflate(getContext(), Layouts.view_scanner_overlay_layout, this);

        frameView = (ImageView)findViewById(ViewIds.ivFrame);
        frameView.setImageResource(Drawables.scanning_whiteframe);
        frameView.setScaleType(ImageView.ScaleType.FIT_XY);
        frameView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 100));

        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        scanButton = (ImageButton)findViewById(ViewIds.ibScan);
        scanButton.setImageResource(Drawables.btn_scan);
        scanButton.setBackgroundColor(Color.TRANSPARENT);
        scanButton.setFocusable(true);
        scanButton.setPadding(0,0,0,0);
        scanButton.setFocusableInTouchMode(true);

        // Hold and tap are told apart by press duration, with 700 ms as the threshold on both the
        // delayed start and the release check.
        scanButton.setOnTouchListener(new View.OnTouchListener() {

            long pressTime = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if(event.getAction() == MotionEvent.ACTION_DOWN) {

                    // A new press cancels any pending start or timed stop and clears a running
                    // scan, so only one scan is ever in flight.
                    handler.removeCallbacks(startScanTask);
                    handler.removeCallbacks(stopScanTask);

                    resetScanState();
                    pressTime = System.currentTimeMillis();

                    scanButton.setImageResource(Drawables.btn_scan_on);

                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                        vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                    }
                    else {

                        vibrator.vibrate(100);
                    }

                    handler.postDelayed(startScanTask, 700);
                }
                else if(event.getAction() == MotionEvent.ACTION_UP) {

                    // Removing startScanTask here means a release before 700 ms never triggers the
                    // hold path.
                    handler.removeCallbacks(startScanTask);
                    handler.removeCallbacks(stopScanTask);

                    // The listener gets onScanCancel on every release. A short tap then follows it
                    // with onScanStart.
                    if(listener != null)
                        listener.onScanCancel();

                    // This limit must match the startScanTask delay. Otherwise a press could start
                    // both the hold scan and the tap scan.
                    if(System.currentTimeMillis() - pressTime <= 700) {

                        // A short tap scans for a fixed time
                        galleryButton.setVisibility(View.INVISIBLE);
                        infoText.setText("Scanning...");
                        scanning = true;
                        radius = baseRadius;
                        postInvalidate();

                        if(listener != null)
                            listener.onScanStart();

                        handler.postDelayed(stopScanTask, 5000);
                    }
                    else
                        resetScanState();
                }
                else if(event.getAction() == MotionEvent.ACTION_CANCEL) {

                    // A cancelled press neither starts nor keeps a scan.
                    handler.removeCallbacks(startScanTask);
                    handler.removeCallbacks(stopScanTask);
                    resetScanState();

                    if(listener != null)
                        listener.onScanCancel();
                }

                // The touch is not consumed, so the button's own press and click handling still
                // runs.
                return false;
            }
        });

        RelativeLayout.LayoutParams scanButtonLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        scanButtonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        scanButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        scanButton.setLayoutParams(scanButtonLayoutParams);

        infoText = (TextView)findViewById(ViewIds.txtInfo);
        infoText.setText("Tap or hold\nto scan an image/video");
        infoText.setGravity(Gravity.CENTER_HORIZONTAL);
        infoText.setTextColor(Color.WHITE);

        RelativeLayout.LayoutParams infoTextLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        infoTextLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        infoTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        infoText.setLayoutParams(infoTextLayoutParams);

        galleryButton = (CircularImageView)findViewById(ViewIds.civGallery);
        galleryButton.setBorderColor(Color.WHITE);
        galleryButton.setBorderWidth(5.0f);
        galleryButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        galleryButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if(listener != null)
                    listener.onGalleryClick();
            }
        });

        RelativeLayout.LayoutParams galleryButtonLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        galleryButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        galleryButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        galleryButton.setLayoutParams(galleryButtonLayoutParams);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setAlpha(255);

        // Lets onDraw run for this ViewGroup
        setWillNotDraw(false);
    }

    /**
     * Shows the newest image by DATE_TAKEN, taking the first row whose file exists and is
     * readable. It decodes the full file on the calling thread.
     */
    public void enableGallery() {

        String[] projection = new String[] {
            MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Images.ImageColumns.DATE_TAKEN,
            MediaStore.Images.ImageColumns.MIME_TYPE
        };
        ContentResolver resolver = getContext().getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");
        if(cursor != null && cursor.moveToFirst()) {

            do {

                String fileName = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                File file = new File(fileName);

                if(file.canRead() && file.exists()) {

                    thumbnail = BitmapFactory.decodeFile(fileName);

                    // Before the first size pass the bitmap is only kept. The posted runnable in
                    // onSizeChanged applies it later.
                    if(thumbnailReady && galleryButton != null)
                        galleryButton.setImageBitmap(thumbnail);

                    break;
                }
            }
            while(cursor.moveToNext());
        }
        if(cursor != null)
            cursor.close();
    }

    /**
     * The view is detached from the bitmap before recycle, so it never draws a recycled bitmap.
     */
    public void clearThumbnail() {

        if(thumbnail != null) {

            if(galleryButton != null)
                galleryButton.setImageBitmap(null);

            thumbnail.recycle();
            thumbnail = null;
        }
    }

    /**
     * Returns the controls to the idle state. Listeners are not notified here.
     */
    public void resetScanState() {

        scanning = false;
        scanButton.setImageResource(Drawables.btn_scan);
        galleryButton.setVisibility(View.VISIBLE);
        infoText.setText("Tap or hold\nto scan an image/video");
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // The ring centre follows the button's current position on every frame.
        centerX = scanButton.getX() + scanButton.getWidth()/2;
        centerY = scanButton.getY() + scanButton.getHeight()/2;

        if(scanning) {

          paint.setAlpha(alpha);
          canvas.drawCircle(centerX, centerY, radius, paint);
          // Alpha and speed fall linearly as the ring grows. Example: maxAlpha 230, baseSpeed 6,
          // radius at half of maxRadius gives alpha 230 - 115 = 115 and speed 6 - 3 = 3.
          radius += speed;
          alpha = maxAlpha - (int)((radius/maxRadius) * maxAlpha);
          speed = baseSpeed - (int)((radius/maxRadius) * baseSpeed);

          // At maxRadius the ring restarts small and fully opaque. The first frame of each cycle
          // uses alpha 255 rather than maxAlpha.
          if(radius >= maxRadius) {

              radius = baseRadius;
              alpha = 255;
              speed = baseSpeed;
          }

          // Requests the next frame, so the ring animates for as long as scanning stays true.
          invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int old_width, int old_height) {

        super.onSizeChanged(width, height, old_width, old_height);

        RelativeLayout.LayoutParams frameViewLayoutParams = (RelativeLayout.LayoutParams)frameView.getLayoutParams();
        frameViewLayoutParams.height = (int)(height * 0.6f);
        frameViewLayoutParams.topMargin = frameViewLayoutParams.bottomMargin = frameViewLayoutParams.leftMargin = frameViewLayoutParams.rightMargin = (int)dpToPx(context, 20.0f);
        frameView.setLayoutParams(frameViewLayoutParams);

        RelativeLayout.LayoutParams scanButtonLayoutParams = (RelativeLayout.LayoutParams)scanButton.getLayoutParams();
        // Example at width 1000: button 200 px (142 in tutorial mode), maxRadius 240, baseRadius
        // 50, bottom margin 140. The button centre then sits maxRadius above the bottom edge, so
        // the largest ring just reaches it.
        scanButtonLayoutParams.height = (int)(width / (tutorialMode ? 7 : 5f));
        scanButtonLayoutParams.width = scanButtonLayoutParams.height;
        maxRadius = (int)(1.2f * scanButtonLayoutParams.height);
        radius = baseRadius = (scanButtonLayoutParams.height/2)/2;
        scanButtonLayoutParams.bottomMargin = maxRadius - scanButtonLayoutParams.height/2;
        scanButton.setLayoutParams(scanButtonLayoutParams);

        // The ring needs about 30 frames (50 in tutorial mode) to grow to full size. Example: 240
        // / 30 = 8 px per frame.
        speed = baseSpeed = maxRadius / (tutorialMode ? 50f : 30f);

        RelativeLayout.LayoutParams infoTextLayoutParams = (RelativeLayout.LayoutParams)infoText.getLayoutParams();
        // Places the info text 10 dp above the top of the scan button.
        infoTextLayoutParams.bottomMargin = scanButtonLayoutParams.bottomMargin + scanButtonLayoutParams.height + (int)dpToPx(context, 10.0f);
        infoText.setLayoutParams(infoTextLayoutParams);

        RelativeLayout.LayoutParams galleryButtonLayoutParams = (RelativeLayout.LayoutParams)galleryButton.getLayoutParams();
        galleryButtonLayoutParams.width = galleryButtonLayoutParams.height = (int)(scanButtonLayoutParams.height/2f);
        galleryButtonLayoutParams.bottomMargin = scanButtonLayoutParams.bottomMargin + (int)dpToPx(context, 10.0f);
        galleryButtonLayoutParams.leftMargin = (int)dpToPx(context, 20.0f);
        galleryButton.setLayoutParams(galleryButtonLayoutParams);

        // The layout-param changes are made during a size pass, so the relayout is posted to run
        // after it finishes.
        handler.post(new Runnable() {

            @Override
            public void run() {

                // From here on enableGallery may set the bitmap directly.
                thumbnailReady = true;

                // In case the thumbnail is already loaded...
                if(thumbnail != null)
                    galleryButton.setImageBitmap(thumbnail);

                requestLayout();
                getRootView().requestLayout();
            }
        });
    }

    public void setListener(ScannerOverlayListener listener) {

        this.listener = listener;
    }

    boolean tutorialMode = false;
    boolean thumbnailReady = false;

    /**
     * Keeps the ring running with no touch and disables the button. Call it before the first size
     * pass, since tutorialMode also shrinks the button and slows the ring there.
     */
    public void setTutorialMode() {

        tutorialMode = true;
        scanning = true;
        infoText.setVisibility(View.INVISIBLE);
        galleryButton.setVisibility(View.INVISIBLE);
        scanButton.setImageResource(Drawables.btn_scan_on);
        scanButton.setOnTouchListener(null);
        scanButton.setClickable(false);
        scanButton.setFocusable(false);
        scanButton.setFocusableInTouchMode(false);
    }

    public interface ScannerOverlayListener {

        public void onScanStart();
        public void onScanCancel();
        public void onGalleryClick();
    }
}
