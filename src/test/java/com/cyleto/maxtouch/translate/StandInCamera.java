package com.cyleto.maxtouch.translate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import standin.CameraStandIn;

/** Robolectric's camera with the stand-in's sensor: it focuses at once and its pictures show CameraStandIn's page. */
@Implements(Camera.class)
public class StandInCamera extends ShadowCamera {
    @RealObject Camera camera;

    /** A back camera with its sensor at CameraStandIn.SENSOR_ORIENTATION, storage, and the app's permissions. */
    public static void install(android.app.Application app) {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = CameraStandIn.SENSOR_ORIENTATION;
        ShadowCamera.addCameraInfo(0, info);
    }

    /** The preview surface appears, as on a device once the window shows. */
    public static void showPreview(Activity activity, int containerId) {
        ViewGroup container = activity.findViewById(containerId);
        SurfaceView preview = (SurfaceView) container.getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    @Implementation
    protected void autoFocus(Camera.AutoFocusCallback callback) {
        callback.onAutoFocus(true, camera);
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (shutter != null) {
            shutter.onShutter();
        }
        jpeg.onPictureTaken(CameraStandIn.picture(), camera);
    }
}
