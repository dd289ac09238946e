/*
 * Turns sensor events into two outputs: a stability flag passed to the listener, and a device
 * orientation kept as an EXIF rotation constant. Gyroscope events fill a sliding window, and the
 * window's mean absolute angular rate decides stability. While no gyroscope event has arrived,
 * accelerometer readings decide it instead. Accelerometer and magnetometer readings are paired
 * into a rotation matrix, whose pitch and roll are smoothed over the last 100 readings and fed to
 * computeOrientation. start registers the sensors and resets the calibration state, and stop
 * unregisters them.
 */
package tech.cytetro.kit.ui.camera;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.Deque;

final class SensorObserver implements SensorEventListener {

  private static final String TAG = "SensorObserver";

  private OrientationListener listener;

  private SensorManager sensorManager;
  private long startTimestamp;
  private boolean calibrated;
  /**
   * Holds copies of gyroscope x, y, z rates. It grows until calibration; after that each new event
   * drops the oldest, so its length stays fixed.
   */
  private Deque<float[]> gyroHistory;
  private long lastAccelTimestamp;

  /**
   * Ring of the last MAX_HISTORY pitch and roll values in whole degrees, starting as zeros.
   */
  private float[] pitchHistory;
  private float[] rollHistory;
  private static final int MAX_HISTORY = 100;
  private float pitch;
  private float roll;
  private float[] accelerometerValues;
  private float[] magnetometerValues;
  /**
   * Last computed EXIF orientation. It starts as portrait and is read back by computeOrientation
   * as the state it keeps to.
   */
  private int orientation;

  SensorObserver(Context context, OrientationListener listener) {
    sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    gyroHistory = new ArrayDeque<>();
    orientation = ExifInterface.ORIENTATION_ROTATE_90;
    pitchHistory = new float[MAX_HISTORY];
    rollHistory = new float[MAX_HISTORY];
    this.listener = listener;
  }

  /**
   * Shifts history left by one, appends the new angle rounded to whole degrees and returns the
   * mean of all MAX_HISTORY slots. The sum is built during the shift from the slots that survive
   * it, so the dropped oldest value never counts. Because the array starts as zeros, the mean
   * climbs slowly: a first reading of 50° gives 0.5°, and it takes 100 readings to reach 50°.
   */
  private float smoothAngle(float angle, float[] history) {
    float newAngleInDegree = Math.round(Math.toDegrees(angle));
    float avgAngle = 0;
    for (int i = 1; i < MAX_HISTORY; i++) {
      history[i - 1] = history[i];
      avgAngle += history[i];
    }
    history[MAX_HISTORY - 1] = newAngleInDegree;
    avgAngle += newAngleInDegree;
    avgAngle = avgAngle / MAX_HISTORY;
    return avgAngle;
  }

  /**
   * Chooses the orientation with hysteresis. Once portrait, it stays portrait while roll is within
   * ±30°, switching between 90 and 270 only by the sign of pitch. Otherwise a pitch of at least
   * 30° either way means portrait, and a smaller pitch picks 180 or normal by the sign of roll.
   * Example: pitch 10 and roll 20 give 270 from a portrait state, but from normal they fall to the
   * roll test and give 180.
   */
  private int computeOrientation() {
    // portrait
    if (orientation == ExifInterface.ORIENTATION_ROTATE_90
        || orientation == ExifInterface.ORIENTATION_ROTATE_270) {

      if (roll > -30 && roll < 30) {
        if (pitch > 0) {
          return ExifInterface.ORIENTATION_ROTATE_270;
        } else {
          return ExifInterface.ORIENTATION_ROTATE_90;
        }
      }
    }
    if (Math.abs(pitch) >= 30) {
      if (pitch > 0) {
        return ExifInterface.ORIENTATION_ROTATE_270;
      } else {
        return ExifInterface.ORIENTATION_ROTATE_90;
      }
    } else if (roll > 0) {
      return ExifInterface.ORIENTATION_ROTATE_180;
    } else {
      return ExifInterface.ORIENTATION_NORMAL;
    }
  }

  /**
   * Sensors missing on the device are only logged, so any subset of the three may report. Clearing
   * startTimestamp and calibrated makes each start repeat the half-second warm-up.
   */
  void start() {
    Sensor gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
    if (gyroSensor != null) {
      Log.d(TAG, "Gyroscope found, registering listener");
      sensorManager.registerListener(this, gyroSensor, SensorManager.SENSOR_DELAY_UI);
    } else {
      Log.d(TAG, "Device does not have a gyroscope");
    }
    Sensor accelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    if (accelSensor != null) {
      Log.d(TAG, "Accelerometer found, registering listener");
      sensorManager.registerListener(this, accelSensor, SensorManager.SENSOR_DELAY_NORMAL);
    } else {
      Log.d(TAG, "Device does not have an accelerometer");
    }

    Sensor magSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    if (magSensor != null) {
      Log.d(TAG, "magnetometer found, registering listener");
      sensorManager.registerListener(this, magSensor, SensorManager.SENSOR_DELAY_NORMAL);
    } else {
      Log.d(TAG, "Device does not have a magnetometer");
    }
    startTimestamp = 0;
    lastAccelTimestamp = 0;
    calibrated = false;
    gyroHistory.clear();
  }

  void stop() {
    sensorManager.unregisterListener(this);
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) { }

  @Override
  public void onSensorChanged(SensorEvent sensorEvent) {

    int sensorType = sensorEvent.sensor.getType();
    // Readings flagged unreliable or with no contact rank below LOW and are dropped before any
    // state changes.
    boolean accurateEnough = sensorEvent.accuracy >= SensorManager.SENSOR_STATUS_ACCURACY_LOW;
    if (!accurateEnough) {
      Log.d(TAG, "Sensor value low accuracy, ignore ");
      return;
    }
    switch (sensorType) {
      case Sensor.TYPE_GYROSCOPE:
        gyroHistory.add(
            new float[] {
              sensorEvent.values[0],
              sensorEvent.values[1],
              sensorEvent.values[2]
            });
        // The first gyroscope event only stamps the start time. A zero startTimestamp is the sign
        // that no gyroscope event has come since start.
        if (startTimestamp == 0) {
          startTimestamp = sensorEvent.timestamp;
          return;
        }
        // readings are evaluated only after half a second has passed
        if (calibrated) {
          // Removing the head before summing keeps the window at the length it had when
          // calibration was reached.
          gyroHistory.removeFirst();
          float[] sums = new float[3];
          for (float[] vals : gyroHistory) {
            sums[0] += Math.abs(vals[0]);
            sums[1] += Math.abs(vals[1]);
            sums[2] += Math.abs(vals[2]);
          }
          boolean stable = true;
          for (int i = 0; i < 3; i++) {
            float avg = sums[i] / gyroHistory.size();
            // Gyroscope rates are in radians per second, so any axis averaging more than 0.4 rad/s
            // over the window marks the device as moving. The listener hears the result on every
            // evaluated event, not only when it changes.
            if (avg > 0.4f) {
              stable = false;
              break;
            }
          }
          listener.onStabilityChanged(stable);
        } else if (sensorEvent.timestamp - startTimestamp > 500_000_000L) {
          calibrated = true;
        }

        break;
      case Sensor.TYPE_ACCELEROMETER:
        // Runs only while no gyroscope event has set startTimestamp, and skips the first
        // accelerometer reading after start. Dividing by standard gravity gives g units, so at
        // rest the squared magnitude is about 1 and counts as stable. A jolt reaching 1.5 g gives
        // 2.25 and counts as unstable.
        if (startTimestamp == 0 && lastAccelTimestamp != 0) {
          float gx = sensorEvent.values[0] / SensorManager.GRAVITY_EARTH;
          float gy = sensorEvent.values[1] / SensorManager.GRAVITY_EARTH;
          float gz = sensorEvent.values[2] / SensorManager.GRAVITY_EARTH;
          float sqx = gx * gx;
          float sqy = gy * gy;
          float sqz = gz * gz;
          float squaredMagnitude = sqx + sqy + sqz;
          boolean stable = squaredMagnitude < 1.75;
          listener.onStabilityChanged(stable);
        }
        lastAccelTimestamp = sensorEvent.timestamp;
        // fall through
      case Sensor.TYPE_MAGNETIC_FIELD:
        // Both accelerometer and magnetometer events land here. The inner switch stores the latest
        // array for its sensor type, and orientation is recomputed only once both kinds have
        // arrived.
        float[] values = sensorEvent.values;
        switch (sensorType) {
          case Sensor.TYPE_ACCELEROMETER:
            accelerometerValues = values;
            break;
          default:
            magnetometerValues = values;
            break;
        }
        if (accelerometerValues != null && magnetometerValues != null) {
          float[] rotation = new float[9];
          float[] inclination = new float[9];
          // getOrientation fills azimuth, pitch and roll in radians, so indices 1 and 2 are pitch
          // and roll. When getRotationMatrix returns false, the previous pitch, roll and
          // orientation stay.
          if (SensorManager.getRotationMatrix(rotation, inclination,
              accelerometerValues, magnetometerValues)) {
            float[] orientationAngles = new float[3];
            SensorManager.getOrientation(rotation, orientationAngles);
            pitch = smoothAngle(orientationAngles[1], pitchHistory);
            roll = smoothAngle(orientationAngles[2], rollHistory);
            orientation = computeOrientation();
          }
        }
        break;
      default:
        Log.d(TAG, "Should never come here!");
        break;
    }
  }

  interface OrientationListener {
    void onStabilityChanged(boolean stable);
  }
}
