/*
 * Turns accelerometer readings into one of four screen rotations and reports each change through
 * OrientationCallback. SensorEventHandler turns each reading into a tilt angle in degrees and
 * posts it as message 888 to the handler field. That handler sorts the angle into a quadrant and
 * calls callback only when the quadrant differs from lastOrientation. Only one instance is built,
 * through getInstance.
 */
package com.cyleto.maxtouch.translate.realtime;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;

public class OrientationListener {

    private static final String TAG = OrientationListener.class.getSimpleName();
    public Activity activity;
    public SensorManager sensorManager;
    public OrientationCallback callback;
    public Sensor accelerometer;
    public SensorEventHandler sensorListener;
    private static volatile OrientationListener instance;
    private boolean enabled = true;
    /**
     * Quadrant last reported to callback: -1 until the first report, then 0 to 3, one per distinct
     * callback value.
     */
    private int lastOrientation = -1;
    public interface OrientationCallback {
        void onOrientationChanged(int orientation);
    }


    public final class SensorEventHandler implements SensorEventListener {

        private Handler handler;

        public SensorEventHandler(Handler handler) {
            this.handler = handler;
        }

        /**
         * Sends -1 when the device lies too flat to tell a rotation; otherwise sends an angle
         * normalised to 0..359.
         */
        public void onSensorChanged(SensorEvent event) {
            float ox = -event.values[0];
            float oy = -event.values[1];
            float oz = -event.values[2];
            int orientation = -1;
            // The tilt counts only when the in-plane gravity is at least half the out-of-plane
            // part, because 4·(x²+y²) ≥ z² means √(x²+y²) ≥ |z|/2.
            if (4 * (ox * ox + oy * oy) >= oz * oz) {
                float rad = (float) Math.atan2(-oy, ox);
                // 57.29578 converts radians to degrees. For upright readings (0, 9.8, 0), ox=0 and
                // oy=-9.8, so atan2(9.8, 0)=90° and the orientation is 0. For (9.8, 0, 0),
                // atan2(0, -9.8)=180° gives -90, which the loops below turn into 270.
                orientation = 90 - Math.round(rad * 57.29578F);
                while (orientation >= 360) {
                    orientation -= 360;
                }
                while (orientation < 0) {
                    orientation += 360;
                }
            }
            if (null != handler) {
                // arg1 carries the angle; the handler does the quadrant logic on its looper rather
                // than in the sensor callback.
                handler.obtainMessage(888, orientation, 0).sendToTarget();
            }
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    /**
     * The handler field initializer runs before this constructor body, so the listener receives a
     * non-null Handler.
     */
    private OrientationListener(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorListener = new SensorEventHandler(handler);
    }

    /**
     * Double-checked locking on a volatile field builds the instance once; later calls ignore
     * their context argument.
     */
    public static OrientationListener getInstance(Context context) {
        if (null == instance) {
            synchronized (OrientationListener.class) {
                if (null == instance) {
                    instance = new OrientationListener(context);
                }
            }
        }
        return instance;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that first calls getInstance.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 888:
                    int newOrientation = msg.arg1;
                    // Exact boundaries (45, 135, 225, 315, 0) and -1 match no branch, so they
                    // never trigger a callback. For example, 270 falls in the third range and
                    // reports 90.
                    if (newOrientation > 45 && newOrientation < 135) {
                        if (lastOrientation != 0) {
                            lastOrientation = 0;
                            callback.onOrientationChanged(270);
                        }
                    } else if (newOrientation > 135 && newOrientation < 225) {
                        if (lastOrientation != 1) {
                            lastOrientation = 1;
                            callback.onOrientationChanged(180);
                        }
                    } else if (newOrientation > 225 && newOrientation < 315) {
                        if (lastOrientation != 2) {
                            lastOrientation = 2;
                            callback.onOrientationChanged(90);
                        }
                    } else if ((newOrientation > 315 && newOrientation < 360)
                            || (newOrientation > 0 && newOrientation < 45)) {
                        if (lastOrientation != 3) {
                            lastOrientation = 3;
                            callback.onOrientationChanged(0);
                        }
                    }
                    break;
            }
        }
    };
}
