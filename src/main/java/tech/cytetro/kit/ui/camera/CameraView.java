/*
 * Shows a live preview from the device's back-facing camera (or camera 0 if there is none) in this
 * TextureView and feeds preview frames, throttled, to a BarcodeScanner. resume(rotation) marks the
 * view active and attaches the camera at once if the surface exists, or later from
 * onSurfaceTextureAvailable. Attaching opens the camera, sets its display orientation and
 * continuous focus, then starts a preview sized from the dimensions recorded in onSizeChanged.
 * pause() and surface destruction stop and release the camera, so each resume reopens it. The
 * active flag decides whether scanner results reach the ScanResultListener, and failures to open
 * the camera are sent as local broadcasts.
 */
package tech.cytetro.kit.ui.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import app.component.R;
import app.component.util.math.MathUtils;
import tech.cytetro.kit.ui.camera.scan.BarcodeScanResult;
import tech.cytetro.kit.ui.camera.scan.BarcodeScanner;

public final class CameraView extends TextureView implements TextureView.SurfaceTextureListener {

	private static final String TAG = "CameraView";

	/**
	 * Null only in edit mode, so every use checks it first.
	 */
	private final BarcodeScanner scanner;
	/**
	 * Surface.ROTATION_* value from resume, kept so a camera opened later from the surface
	 * listener still gets the right orientation.
	 */
	private int surfaceRotation;
	/**
	 * Zero until the first onSizeChanged; while zero, chooseOptimalPreviewSize returns null and no
	 * preview starts.
	 */
	private int viewWidth;
	private int viewHeight;
	private Size previewSize;
	private Camera camera;
	private CameraOverlayView overlayView;

	private boolean active;
	/**
	 * Stops startCameraPreview from starting twice; only stopCameraPreview clears it, when it also
	 * releases the camera.
	 */
	private boolean previewing;

	/**
	 * Stays -1 until a camera opens; toFocusRect has no case for -1 and leaves the rectangle
	 * unrotated.
	 */
	private int displayDegrees = -1;
	private int cameraOrientation = -1;
	private ScanResultListener scanListener;
	private PreviewFrameListener previewCallback;
	/**
	 * Starts at construction time, so the scanner gets no frame during the first 500 ms.
	 */
	private long lastFrameTime = System.currentTimeMillis();
	private boolean decodeEnabled = true;

	public CameraView(Context context) {
		this(context, null);
	}

	public CameraView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * In the layout editor no scanner is built and a grey background stands in for the preview.
	 */
	public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		if (isInEditMode()) {
			scanner = null;
			setBackgroundColor(0xff555555);

		} else {
			scanner = new BarcodeScanner();

		}
	}

	/**
	 * Does nothing if a camera is already open; on any failure camera stays null and an error is
	 * broadcast, so callers must check camera afterwards.
	 */
	private void openCamera(int surfaceRotation) {
		if (camera == null) {
			try {
				final int id = getCameraId();

				if (id >= 0) {
					Log.d(TAG, "Open cameraId {} ..." + id);
					camera = Camera.open(id);
					setCameraDisplayOrientation(id, surfaceRotation);

				} else {
					Log.e(TAG, "failed to find an available camera");
					broadcastError(getContext().getString(R.string.camera_attach_error_no_cameras));
				}

			} catch (Throwable e) {
				Log.e(TAG, "exception initialising camera" + e);
				broadcastError(getContext().getString(R.string.camera_attach_error_unexpected) + "\n" + e.getMessage());
			}
		}
	}

	/**
	 * Receivers must register with LocalBroadcastManager for this action and read the message from
	 * the "attach_error_event" extra.
	 */
	private void broadcastError(String message) {
		Intent intent = new Intent("tech.cytetro.kit.ui.camera.CameraView.BROADCAST");
		intent.putExtra("attach_error_event", message);
		LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
	}

	/**
	 * Maps a view point to a 150-unit square in the camera's -1000..1000 area space. Example: view
	 * 1000x2000 touched at (500,1000) gives left -75, top -75, right 75, bottom 75, a centred
	 * square. At x = w, left is 925 and right clamps to 1000, so squares at edges shrink.
	 */
	private Rect toFocusRect(float width, float height, float x, float y) {
		int side = 150;
		int hside = side / 2;
		float left = MathUtils.clamp(x / width * 2000f - 1000f - hside, -1000f, 1000f);
		float right = MathUtils.clamp(left + side, -1000, +1000f);
		float top = MathUtils.clamp(y / height * 2000f - 1000f - hside, -1000f, 1000f);
		float bottom = MathUtils.clamp(top + side, -1000f, +1000f);

		// Turns the square back from display orientation into sensor orientation; each case keeps
		// left < right and top < bottom.
		switch (this.displayDegrees) {
			case 0:
				break;
			// (l,t,r,b) becomes (t,-r,b,-l); e.g. (100,200,250,350) becomes (200,-250,350,-100).
			case 90:
				float lcp = left;
				left = top;
				top = -right;
				right = bottom;
				bottom = -lcp;
				break;
			case 180:
				float lvp = left;
				float rvp = right;
				left = -rvp;
				right = -lvp;
				float ctp = top;
				float cbp = bottom;
				top = -cbp;
				bottom = -ctp;
				break;
			// (l,t,r,b) becomes (-b,l,-t,r); e.g. (100,200,250,350) becomes (-350,100,-200,250).
			case 270:
				float lbp = left;
				left = -bottom;
				bottom = right;
				right = -top;
				top = lbp;
				break;
		}

		return new Rect((int) left, (int) top, (int) right, (int) bottom);
	}

	/**
	 * Returns the first back-facing camera, else camera 0, and -1 only when the device reports no
	 * cameras.
	 */
	private int getCameraId() {
		final int count = Camera.getNumberOfCameras();
		int cameraId = -1;

		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int a = 0; a < count; ++a) {
			Camera.getCameraInfo(a, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				cameraId = a;
				break;
			}
		}

		if (cameraId == -1) {
			cameraId = count > 0 ? 0 : -1;
		}

		return cameraId;
	}

	private void notifyScanResults(List<BarcodeScanResult> results) {
		if (this.scanListener != null) {
			this.scanListener.onScanResults(results);
		}
	}

	/**
	 * Ratios are long side over short side, so portrait and landscape sizes compare alike. Pass 1
	 * widens the ratio tolerance from 0.05 to 0.25; within a pass it keeps the size whose long
	 * side is closest to the view's long side, rejecting any 30% or more smaller. Example: view
	 * 1080x1920 gives ratio 1.777, target 1920, cutoff -576; 1920x1080 matches with diff 0, while
	 * 1280x720 (diff -640) is rejected.
	 */
	private Camera.Size chooseOptimalPreviewSize(Camera.Parameters parameters) {
		if (this.viewWidth > 0 && this.viewHeight > 0) {
			Log.d(TAG, "Get best preview size for view width=" + this.viewWidth + ", height=" + this.viewHeight);

			int height = this.viewHeight;
			int width = this.viewWidth;

			double targetRatio = (double) height / (double) width;
			if (targetRatio < 1.0D) {
				targetRatio = 1.0D / targetRatio;
			}

			final int targetHeight = height > width ? height : width;
			final double heightCutoff = (double) targetHeight * -0.3D;
			final int targetArea = width * height;
			List<Size> sizes = parameters.getSupportedPreviewSizes();

			for (Size size : sizes) {
				Log.d(TAG, "\t" + size.width + "x" + size.height);
			}

			List<Size> modifiableSizes = new ArrayList<>(sizes);
			Size result = null;

			for (int tolerance = 1; tolerance < 6; ++tolerance) {
				double difference = Double.MAX_VALUE;
				double delta = 0.05D * (double) tolerance;

				ListIterator<Size> i = modifiableSizes.listIterator();

				while (i.hasNext()) {
					Size size = i.next();
					double ratio = (double) size.height / (double) size.width;
					if (ratio < 1.0D) {
						ratio = 1.0D / ratio;
					}

					if (Math.abs(ratio - targetRatio) <= delta) {
						int diff = Math.max(size.height, size.width) - targetHeight;
						if (diff > heightCutoff && Math.abs((double) diff) < difference) {
							result = size;
							difference = Math.abs((double) diff);
						}

						// Every size within tolerance is dropped from the candidates, chosen or
						// not, so wider passes only look at sizes not yet seen and a size cut off
						// at a tighter tolerance is never reconsidered.
						i.remove();
					}
				}

				if (result != null) {
					Log.d(TAG, "Best size in pass 1:");
					break;
				}
			}

			// Fallback sorts the list from getSupportedPreviewSizes in place by area difference
			// times ratio distance and takes the lowest; a size whose ratio matches exactly scores
			// 0 whatever its area.
			if (result == null) {
				final double ratio = targetRatio;
				Collections.sort(sizes, new Comparator<Size>() {
					@Override
					public int compare(Size lhs, Size rhs) {
						double lhsRatio = (double) lhs.height / (double) lhs.width;
						if (lhsRatio < 1.0D) {
							lhsRatio = 1.0D / lhsRatio;
						}

						double rhsRatio = (double) rhs.height / (double) rhs.width;
						if (rhsRatio < 1.0D) {
							rhsRatio = 1.0D / rhsRatio;
						}

						double lhsDistance = Math.abs(lhsRatio - ratio);
						double rhsDistance = Math.abs(rhsRatio - ratio);

						int lhsDisplacement = Math.abs(lhs.height * lhs.width - targetArea);
						int rhsDisplacement = Math.abs(rhs.height * rhs.width - targetArea);

						return (int) ((double) lhsDisplacement * lhsDistance) - (int) ((double) rhsDisplacement * rhsDistance);
					}
				});
				result = sizes.get(0);
				Log.d(TAG, "Best size in pass 2:");
			}

			Log.d(TAG, "\t" + result.width + "x" + result.height);
			return result;
		} else {
			return null;
		}
	}

	/**
	 * Removes auto, on and red-eye, leaving whatever other modes the device reports for
	 * cycleFlashMode to step through.
	 */
	@SuppressLint("DefaultLocale")
	private List<String> listFlashModes(Camera camera) {
		List<String> modes = camera.getParameters().getSupportedFlashModes();
		if (modes == null || modes.size() == 0) {
			return Collections.emptyList();
		}

		// Drop the auto, on and red-eye modes
		for (Iterator<String> i = modes.iterator(); i.hasNext(); ) {
			String mode = i.next();
			String lowerMode = mode.toLowerCase();

			if (lowerMode.equalsIgnoreCase(Camera.Parameters.FLASH_MODE_AUTO)
					|| lowerMode.equalsIgnoreCase(Camera.Parameters.FLASH_MODE_ON)
					|| lowerMode.equalsIgnoreCase(Camera.Parameters.FLASH_MODE_RED_EYE)) {
				i.remove();
			}
		}

		return modes;
	}

	/**
	 * Runs for every preview frame: the scanner gets at most one frame per 500 ms, while
	 * previewCallback gets every frame.
	 */
	private void deliverPreviewFrame(byte[] data, Camera camera) {
		// Give the scanner a chance to peek at the preview data
		long now = System.currentTimeMillis();
		if (now - lastFrameTime > 500) {
			lastFrameTime = now;

			Camera.Size size = camera.getParameters().getPreviewSize();

			if (scanner != null && decodeEnabled) {
				scanner.onPreviewFrame(data, size.width, size.height);
			}
		}

		if (previewCallback != null) {
			previewCallback.onPreviewFrame(data, camera);
		}
	}

	/**
	 * Back cameras use (sensor - display) mod 360; front cameras add instead, then mirror.
	 * Example: back sensor 90 at ROTATION_90 gives 0; front sensor 270 at ROTATION_0 gives 270,
	 * mirrored to 90.
	 */
	private void setCameraDisplayOrientation(int id, int screenOrientation) {
		if (camera != null) {
			int degrees;

			switch (screenOrientation) {
				case Surface.ROTATION_90:
					degrees = 90;
					break;
				case Surface.ROTATION_180:
					degrees = 180;
					break;
				case Surface.ROTATION_270:
					degrees = 270;
					break;
				default:
					degrees = 0;
			}

			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(id, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) { // back-facing
				displayDegrees = (info.orientation - degrees + 360) % 360;
			} else { // front-facing
				displayDegrees = (info.orientation + degrees) % 360;
				displayDegrees = (360 - displayDegrees) % 360;
			}

			cameraOrientation = info.orientation;
			camera.setDisplayOrientation(displayDegrees);
		}
	}

	/**
	 * Returns without previewing when the view has no size yet; onSizeChanged calls this again
	 * once layout gives one.
	 */
	private void startCameraPreview() {
		if (camera != null && !previewing) {
			previewSize = chooseOptimalPreviewSize(camera.getParameters());
			if (previewSize == null) {
				return;
			}

			Camera.Parameters parameters = camera.getParameters();
			parameters.setPreviewSize(previewSize.width, previewSize.height);
			camera.setParameters(parameters);
			camera.setPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera camera) {
					deliverPreviewFrame(data, camera);
				}
			});

			camera.startPreview();
			previewing = true;
		}
	}

	/**
	 * Clearing the callback before release stops frames from arriving for a released camera; the
	 * camera is fully released, not just paused.
	 */
	private void stopCameraPreview() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
			previewing = false;
		}
	}

	/**
	 * Prefers continuous-picture, then continuous-video, then auto; if none is supported the
	 * parameters are written back unchanged.
	 */
	private void setContinuousFocusMode(Camera camera) {
		Camera.Parameters parameters = camera.getParameters();
		List<String> modes = parameters.getSupportedFocusModes();
		if (modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		} else if (modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
		} else if (modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}

		camera.setParameters(parameters);
	}

	/**
	 * Order matters: the camera must be open and bound to the texture before focus is set and
	 * preview starts. An IOException leaves the camera open but not previewing.
	 */
	private void setSurfaceToCameraPreviewTexture(SurfaceTexture surface) {
		openCamera(surfaceRotation);
		if (camera != null) {
			try {
				camera.setPreviewTexture(surface);
				setContinuousFocusMode(camera);
				startCameraPreview();
			} catch (IOException e) {
				Log.e(TAG, "failed to attach camera" + e);
			}
		}
	}

	/**
	 * Ties scanning to the active flag and detaches the result listener while inactive, so late
	 * results are not forwarded.
	 */
	private void updateScanner() {
		if (scanner != null) {
			scanner.setScanning(active);
			scanner.setResultListener(active ? scanResultCallback : null);
		}
	}

	BarcodeScanner.ResultListener scanResultCallback = new BarcodeScanner.ResultListener() {
		@Override
		public void onResults(List<BarcodeScanResult> results) {
			// Empty result lists are dropped here, so the listener only ever sees at least one
			// result.
			if (!results.isEmpty()) {
				notifyScanResults(results);
			}
		}
	};

	/**
	 * Returns the new mode, or null with no camera or fewer than two cyclable modes. With [off,
	 * torch], off goes to torch and torch back to off; a null current picks index 1, and a current
	 * mode not in the list (such as auto) gives indexOf -1 and so index 0.
	 */
	public String cycleFlashMode() {
		if (this.camera == null) {
			return null;
		}

		String current = this.getFlashMode();
		List<String> modes = this.listFlashModes(this.camera);
		if (modes.size() < 2) {
			return null;
		}

		String next;
		if (current == null) {
			next = modes.get((0 + 1) % modes.size());
		} else {
			int i = modes.indexOf(current);
			next = modes.get((i + 1) % modes.size());
		}

		Camera.Parameters parameters = this.camera.getParameters();
		parameters.setFlashMode(next);
		this.camera.setParameters(parameters);
		return next;
	}

	public int getCameraOrientation() {
		return this.cameraOrientation;
	}

	public String getFlashMode() {
		return this.camera != null ? this.camera.getParameters().getFlashMode() : null;
	}

	public int getMaxZoom() {
		return this.camera != null ? this.camera.getParameters().getMaxZoom() : -1;
	}

	public int getZoom() {
		return this.camera != null ? this.camera.getParameters().getZoom() : -1;
	}

	public void pause() {
		this.active = false;
		stopCameraPreview();
		if (overlayView != null) {
			overlayView.onPause();
		}

		updateScanner();
	}

	/**
	 * The rotation should be a Surface.ROTATION_* value; it is stored before attaching because
	 * openCamera reads it.
	 */
	public void resume(int rotation) {
		this.active = true;
		this.surfaceRotation = rotation;

		if (this.isAvailable()) {
			this.setSurfaceToCameraPreviewTexture(this.getSurfaceTexture());
		} else {
			this.setSurfaceTextureListener(this);
		}

		if (overlayView != null) {
			overlayView.onResume();
		}

		updateScanner();
	}

	/**
	 * Converts raw screen coordinates into view coordinates, then uses one area, weight 1000, for
	 * metering and focus as each is supported. A parameter failure is only logged and autofocus
	 * still runs; once it completes, continuous focus is restored.
	 */
	public void focusAtTouch(MotionEvent event) {
		if (this.camera == null) {
			return;
		}

		Camera.Parameters parameters = this.camera.getParameters();
		int maxFocusAreas = parameters.getMaxNumFocusAreas();
		int maxMeteringAreas = parameters.getMaxNumMeteringAreas();
		if (maxFocusAreas <= 0 && maxMeteringAreas <= 0) {
			return;
		}

		// Cancels any autofocus still running, so the new tap starts a fresh focus cycle.
		this.camera.cancelAutoFocus();

		int w = this.getWidth();
		int h = this.getHeight();
		// The event's screen coordinates, taken into this view's own.
		int[] origin = new int[2];
		this.getLocationOnScreen(origin);
		float x = MathUtils.clamp(event.getRawX() - origin[0], 0, w);
		float y = MathUtils.clamp(event.getRawY() - origin[1], 0, h);

		Rect area = toFocusRect(w, h, x, y);
		List<Camera.Area> areas = Collections.singletonList(
				new Camera.Area(area, 1000)
		);
		if (maxMeteringAreas > 0) {
			parameters.setMeteringAreas(areas);
		}
		if (maxFocusAreas > 0) {
			parameters.setFocusAreas(areas);
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}

		try {
			this.camera.setParameters(parameters);
		} catch (Throwable e) {
			Log.w(TAG, "Failed to update camera parameters " + e);
		}

		if (maxFocusAreas > 0) {
			this.camera.autoFocus(new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					setContinuousFocusMode(camera);
				}
			});
		}
	}

	/**
	 * Restarts preview on the camera already open without reopening it; exceptions are printed,
	 * not thrown.
	 */
	public void restartPreview() {
		try {
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only a Bundle made by onSaveInstanceState is unwrapped and passed to super; any other state
	 * is ignored.
	 */
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			Parcelable superState = bundle.getParcelable("superState");
			super.onRestoreInstanceState(superState);
		}

		updateScanner();
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		Bundle state = new Bundle();
		state.putParcelable("superState", superState);
		return state;
	}

	/**
	 * Records the new size and retries starting the preview, covering a camera attached before the
	 * first layout.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != this.viewWidth || h != this.viewHeight) {
			this.viewWidth = w;
			this.viewHeight = h;
			this.startCameraPreview();
		}
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		this.setSurfaceToCameraPreviewTexture(surface);
	}

	/**
	 * Returning true tells TextureView to release the SurfaceTexture itself once the camera is
	 * stopped.
	 */
	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		this.stopCameraPreview();
		return true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	// Accessor methods only below.

	public boolean isZoomSupported() {
		if (this.camera != null) {
			Camera.Parameters parameters = this.camera.getParameters();
			return parameters.isZoomSupported();
		} else {
			return false;
		}
	}

	public void setFlashMode(String mode) {
		if (this.camera != null) {
			Camera.Parameters parameters = this.camera.getParameters();
			parameters.setFlashMode(mode);
			this.camera.setParameters(parameters);
		}
	}

	public void setOnScanResultListener(ScanResultListener listener) {
		this.scanListener = listener;
	}

	public void setOverlayView(CameraOverlayView view) {
		this.overlayView = view;
	}

	public void setPreviewCallback(PreviewFrameListener callback) {
		this.previewCallback = callback;
	}

	/**
	 * Zoom is passed straight to the camera; getMaxZoom gives the upper limit the parameters
	 * accept.
	 */
	public void setZoom(int zoom) {
		if (this.camera != null) {
			Camera.Parameters parameters = this.camera.getParameters();
			parameters.setZoom(zoom);
			this.camera.setParameters(parameters);
		}
	}

	public interface ScanResultListener {
		void onScanResults(List<BarcodeScanResult> results);
	}

	/**
	 * Receives every preview frame unthrottled, unlike the scanner.
	 */
	public interface PreviewFrameListener {
		void onPreviewFrame(byte[] data, Camera camera);
	}

}
