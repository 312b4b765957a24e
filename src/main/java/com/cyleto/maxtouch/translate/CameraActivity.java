/*
 * Shows a back-camera preview for photographing text, with origin and target language labels that
 * the user can pick or swap. Once storage and camera permission are held, onCreate opens the
 * camera, loads the language list from the DataManager cache or over the network, and shows the
 * newest gallery image as a thumbnail. takephoto sets a picture size, autofocuses and captures;
 * pictureCallback rotates the JPEG by the display orientation that CameraPreview computed, saves
 * it and passes its path and both languages to SelectPartImgActivity, which a gallery pick also
 * reaches. Sensor rotation from OrientationListener picks the capture's rotation branch and turns
 * the hint text in NoticeView.
 */
package com.cyleto.maxtouch.translate;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norlerex.bigbang.cropper.ImagePathUtils;
import com.google.gson.Gson;
import com.cyleto.maxtouch.gif.ImagePickerActivity;
import com.cyleto.maxtouch.translate.realtime.OrientationListener;
import com.cyleto.maxtouch.utils.AppUtils;
import com.cyleto.maxtouch.utils.DataManager;
import com.cyleto.maxtouch.utils.DisplayUtils;
import com.cyleto.maxtouch.utils.EasyPermissions;
import com.cyleto.maxtouch.utils.SettingsStore;
import com.net.http.callback.StringCallback;
import com.net.http.model.Response;
import com.zeroapp.maxtouch.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CameraActivity extends Activity implements View.OnClickListener, View.OnTouchListener, OrientationListener.OrientationCallback {


    /**
     * Receives the JPEG bytes from takePicture, writes a rotated copy to a file named by the
     * current time to the second, then opens the crop screen on it. Two captures in the same
     * second share a name, and the second overwrites the first because createNewFile is skipped
     * when the file exists.
     */
    Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            FileOutputStream outputStream = null;
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
                String dirPath;
                // External storage is used only when mounted; the configured recorder path wins,
                // otherwise the app's camera subfolder is used.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    dirPath = SettingsStore.getRecorderPath(getApplicationContext());
                    // The fallback ends with "/" because the timestamp is appended directly, with
                    // no separator added between.
                    dirPath = TextUtils.isEmpty(dirPath) ? AppUtils.appDir + File.separator + "camera/" : dirPath;
                    File dir = new File(dirPath);
                    if (!dir.exists() && !dir.mkdirs()) {
                        dirPath = null;
                    }
                } else {
                    dirPath = null;
                }
                String destPath = new StringBuilder()
                        .append(dirPath)
                        .append(dateFormat.format(new Date()))
                        .append(".jpg").toString();
                File file = new File(destPath);
                if (!file.exists()) {
                    file.createNewFile();
                }
                // The whole byte array is decoded, so the bitmap holds the full picture size that
                // takephoto set.
                Bitmap bm = BitmapFactory.decodeByteArray(data, 0,
                        data.length);
                Matrix matrix = new Matrix();
                // Rotate the captured image according to the device rotation
                horizontalImage = false;
                // Example: rotation 90 with orientation 90 rotates by 90 and marks the image
                // horizontal, while rotation 270 rotates by 90 - 180 = -90. Values other than 90,
                // 180 and 270 use orientation unchanged.
                if (rotation != 0) {
                    if (rotation == 270) {
                        // horizontalImage is reset before each capture, so only captures taken
                        // sideways report true.
                        horizontalImage = true;
                        matrix.setRotate(orientation - 180, bm.getWidth() / 2, bm.getHeight() / 2);
                    } else if (rotation == 90) {
                        horizontalImage = true;
                        matrix.setRotate(orientation, bm.getWidth() / 2, bm.getHeight() / 2);
                    } else if (rotation == 180) {
                        matrix.setRotate(orientation - 180, bm.getWidth() / 2, bm.getHeight() / 2);
                    }else {
                        matrix.setRotate(orientation, bm.getWidth() / 2, bm.getHeight() / 2);
                    }
                } else {
                    matrix.setRotate(orientation, bm.getWidth() / 2, bm.getHeight() / 2);
                }
                // The matrix rotates about the bitmap centre, and createBitmap sizes the result to
                // the rotated bounds; the last argument enables filtering.
                Bitmap bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
                outputStream = new FileOutputStream(file);
                // Quality 100 keeps the highest JPEG quality. The stream is flushed and closed
                // before the path is handed on, so the next screen reads a complete file.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
                outputStream.close();

                launchSelectPart(file.getAbsolutePath());

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closes the stream when an exception interrupted the try block; a second close
                // after a successful one has no effect on a FileOutputStream.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Display orientation in degrees, set in surfaceCreated and 0 until then; pictureCallback
     * rotates captures by it.
     */
    int orientation = 0;

    /**
     * Shared by the camera capture and the gallery pick. A gallery pick carries the horizontal
     * flag left by the last capture, or false if nothing was captured.
     */
    private void launchSelectPart(String absolutePath) {
        intent = new Intent(CameraActivity.this, SelectPartImgActivity.class);
        intent.putExtra("img_path", absolutePath);
        intent.putExtra("targetLan", targetLanguage);
        intent.putExtra("originLan", originLanguage);
        intent.putExtra("horizontal_img", horizontalImage);
        startActivity(intent);
    }


    /**
     * Owns the preview lifecycle. When the surface is created it opens the camera if needed,
     * applies orientation and parameters and starts the preview. A surface change restarts the
     * preview, and destruction releases the camera and clears the activity's preview reference.
     */
    private final class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
        private SurfaceHolder holder;
        private Camera camera;

        public CameraPreview(Context context, Camera camera) {
            super(context);
            this.camera = camera;
            holder = getHolder();
            holder.addCallback(this);
            // This buffer type is the one the Camera preview needs; newer Android versions set it
            // automatically and ignore the call.
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                // A camera that failed to open in setupCamera, or was released in
                // surfaceDestroyed, is reopened here. It is written back to the activity so that
                // takephoto, the flash toggle and touch focus use the same instance.
                if (camera == null) {
                    camera = CameraActivity.openCamera();
                    CameraActivity.this.camera = camera;
                }
                if (camera == null) {
                    return;
                }
                orientation = setCameraDisplayOrientation(CameraActivity.this, camera);
                camera.setPreviewDisplay(this.holder);
                cameraParameters = CameraActivity.this.camera.getParameters();
                // After startPreview, cancelAutoFocus returns the camera to the continuous focus
                // mode set here.
                cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                CameraActivity.this.camera.setParameters(cameraParameters);
                CameraActivity.this.camera.startPreview();
                CameraActivity.this.camera.cancelAutoFocus();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns the clockwise preview rotation for the current screen rotation and applies it.
         * Example: a back sensor mounted at 90 gives (90 - 0 + 360) % 360 = 90 in portrait and 0
         * at screen rotation 90. The info is read for id CAMERA_FACING_BACK (0), the same id
         * openCamera opens.
         */
        private int setCameraDisplayOrientation(Activity activity, Camera camera) {
            Camera.CameraInfo camInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, camInfo);
            int degress;
            int rot = activity.getWindowManager().getDefaultDisplay().getRotation();
            switch (rot) {
                case Surface.ROTATION_0:
                    degress = 0;
                    break;
                case Surface.ROTATION_90:
                    degress = 90;
                    break;
                case Surface.ROTATION_180:
                    degress = 180;
                    break;
                case Surface.ROTATION_270:
                    degress = 270;
                    break;
                default:
                    degress = 0;
                    break;
            }

            int result;
            // The front camera is mirrored, so the sum is negated. Example: sensor 270 with screen
            // rotation 90 gives (360 - 0) % 360 = 0.
            if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                result = (camInfo.orientation + degress) % 360;
                result = (360 - result) % 360;
            } else {
                result = (camInfo.orientation - degress + 360) % 360;
            }
            camera.setDisplayOrientation(result);
            return result;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Without a surface or a camera there is nothing to restart the preview on.
            if (holder.getSurface() == null || camera == null) {
                return;
            }
            try {
                // The preview is stopped before rebinding the holder, because the surface may have
                // changed size or format.
                camera.stopPreview();
                camera.setPreviewDisplay(this.holder);
                camera.startPreview();
                // Focuses once after the restart; on success the parameters are reapplied and the
                // preview restarted, returning to continuous focus.
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        if (success) {
                            cameraParameters = CameraActivity.this.camera.getParameters();
                            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                            cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                            CameraActivity.this.camera.setParameters(cameraParameters);
                            CameraActivity.this.camera.startPreview();
                            CameraActivity.this.camera.cancelAutoFocus();
                            camera.cancelAutoFocus();
                        }
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // The camera is released so that a later surfaceCreated or another app can open it.
            if (camera != null) {
                camera.stopPreview();
                camera.release();
            }
            camera = null;
            preview = null;
        }
    }

    /**
     * Parses the language list from the response, feeds the picker, caches it in DataManager so
     * later launches skip the request, then applies the defaults. Only the success callback is
     * handled.
     */
    final class LanguageListCallback extends StringCallback {
        @Override
        public void onSuccess(Response<String> stringD) {
            SupportLanguage supportLanguage = new Gson().fromJson(stringD.body.toString(), SupportLanguage.class);
            new StringBuilder("====").append(stringD.body.toString());
            languages = supportLanguage.data.languages;
            languagePicker.setLanguages(languages);
            DataManager.getInstance(CameraActivity.this).saveLanguages(languages);
            applyDefaultLanguages();
        }
    }


    private NoticeView noticeView;

    private TextView originText;
    private TextView targetText;
    private FrameLayout backLayout;
    private FrameLayout changeLanLayout;
    private FrameLayout previewContainer;
    private ImageView flashImage;
    private ImageView selectLocalImage;

    private List<SupportLanguage.Language> languages;
    private TranslateClient languageRequest;
    private LanguageDialog languagePicker;
    private SupportLanguage.Language targetLanguage;
    private SupportLanguage.Language originLanguage;


    /**
     * Opens camera id 0 and returns null if opening throws, for example when the camera is busy;
     * surfaceCreated retries when it gets null.
     */
    public static Camera openCamera() {
        Camera camera = null;
        try {
            camera = Camera.open(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return camera;
    }

    private CameraPreview preview;


    private OrientationListener orientationSensor;
    private int rotation = 0;
    /**
     * Package-private and shared with CameraPreview, which may replace it.
     */
    Camera camera;
    private Intent intent;
    private boolean horizontalImage = false;
    /**
     * Returns the index of the first size whose height equals the screen width in pixels,
     * otherwise the middle index. Example: with a width of 1080 and heights 480, 720, 1080, the
     * result is 2; with seven sizes and no match it is 3; an empty list gives 0.
     */
    private int findPreviewSizeIndex(List<Camera.Size> previewSizes) {
        int length = -1;
        int index = 0;
        int dimension = DisplayUtils.getScreenWidth(this);
        Camera.Size previewSize;
        for(; index < previewSizes.size(); ++index) {
            previewSize = previewSizes.get(index);
            if(dimension - previewSize.height == 0) {
                length = index;
                break;
            }
        }
        if(length == -1) {
            length = previewSizes.size() / 2;
        }

        return length;
    }
    /**
     * Uses the cached language list when it is non-empty, otherwise requests it; either path ends
     * in applyDefaultLanguages.
     */
    private void initLanguages() {
        languagePicker = new LanguageDialog(this);
        List<SupportLanguage.Language> list = DataManager.getInstance(this).getLanguages();
        if (list != null && list.size() > 0) {
            languagePicker.setLanguages(list);
            languages = new ArrayList<>();
            languages.addAll(list);
            applyDefaultLanguages();
        } else {
            languageRequest = new TranslateClient();
            languageRequest.listLanguages(new LanguageListCallback());
        }
        languagePicker.listener = new LanguageDialog.OnLanguageSelectedListener() {
            @Override
            public void onLanguageSelected(SupportLanguage.Language language) {
                // pickingTarget is set by onClick before the picker opens: 0 means origin, 1 means
                // target. The initial -1 matches neither case, so a selection is ignored.
                switch (pickingTarget) {
                    case 0:
                        originLanguage = language;
                        originText.setText(language.name);
                        break;
                    case 1:
                        targetLanguage = language;
                        targetText.setText(language.name);
                        break;
                }
            }
        };
    }

    /**
     * Origin becomes the "en" entry and target the entry matching the system language code. Later
     * duplicates win. Without a match, the previous value is kept; a target that is still null
     * falls back to the origin. refreshLanguageLabels requires both to be non-null.
     */
    private void applyDefaultLanguages() {
        // A two-letter code such as "fr" selects the entry whose language field is "fr".
        String systemLan = Locale.getDefault().getLanguage();
        for (int i = 0; i < this.languages.size(); i++) {
            if (this.languages.get(i).language.equals("en")) {
                this.originLanguage = this.languages.get(i);
            }
            if (this.languages.get(i).language.equals(systemLan)) {
                this.targetLanguage = this.languages.get(i);
            }
        }
        if (this.targetLanguage == null) {
            this.targetLanguage = this.originLanguage;
        }
        refreshLanguageLabels();
        // The labels and swap button are made visible here, after both languages are set.
        originText.setVisibility(View.VISIBLE);
        targetText.setVisibility(View.VISIBLE);
        changeLanLayout.setVisibility(View.VISIBLE);
    }

    private void refreshLanguageLabels() {
        this.originText.setText(this.originLanguage.name);
        this.targetText.setText(this.targetLanguage.name);
    }


    /**
     * Runs only when the device reports a camera; otherwise no preview is added and camera stays
     * null.
     */
    private void setupCamera() {
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            camera = openCamera();
            preview = new CameraPreview(this, camera);
            // Tapping the preview triggers a focus pass through onTouch.
            preview.setOnTouchListener(this);
            previewContainer.addView(preview);

        }
    }
    /**
     * Stores the rotation for the next capture and turns the hint text to match.
     */
    @Override
    public void onOrientationChanged(int orientation) {
        rotation = orientation;
        noticeView.setRotation(orientation);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2005) {
            if (resultCode == 2006) {
                List<String> photos = (List<String>) data.getSerializableExtra("result_img_path_list");
                launchSelectPart(photos.get(0));
            }
        }
    }

    /**
     * -1 until a language label is tapped.
     */
    private int pickingTarget = -1;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.originTv:
                pickingTarget = 0;
                // Taps are ignored until the picker reports its languages loaded.
                if (this.languagePicker.loaded) {
                    languagePicker.show();
                }
                break;
            case R.id.targetTv:
                pickingTarget = 1;
                if (this.languagePicker.loaded) {
                    languagePicker.show();
                }
                break;
            // Swaps the name and code fields between the two Language objects in place. When
            // target fell back to the same object as origin, the swap leaves both labels
            // unchanged.
            case R.id.change_lan:
                String origin = originLanguage.name;
                String lan = originLanguage.language;
                originLanguage.name = targetLanguage.name;
                originLanguage.language = targetLanguage.language;
                targetLanguage.name = origin;
                targetLanguage.language = lan;
                refreshLanguageLabels();
                break;
            case R.id.back_fl:
                finish();
                break;
            // Torch mode keeps the flash lit during preview; the icon follows the new state.
            case R.id.flash_open_img:
                flashOn = !flashOn;
                Camera.Parameters parameters = camera.getParameters();
                if (flashOn) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    flashImage.setImageResource(R.drawable.ic_flash);
                } else {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    flashImage.setImageResource(R.drawable.ic_close_flash);
                }
                camera.setParameters(parameters);
                break;
            case R.id.selectLocalView:
                Intent selectLocalIntent = new Intent(CameraActivity.this, ImagePickerActivity.class);
                selectLocalIntent.putExtra("single_choice", true);
                startActivityForResult(selectLocalIntent, 2005);
                break;
            // Only sends the "translate_real_time" broadcast; this activity does nothing further.
            case R.id.real_time_tv:
                sendBroadcast(new Intent("translate_real_time"));
                break;
        }
    }

    /**
     * Set in onDestroy and public, so other code holding this activity can check it.
     */
    public boolean destroyed = false;


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        previewContainer = (FrameLayout) findViewById(R.id.framelayout);
        backLayout = (FrameLayout) findViewById(R.id.back_fl);
        backLayout.setOnClickListener(this);

        originText = (TextView) findViewById(R.id.originTv);
        originText.setOnClickListener(this);
        targetText = (TextView) findViewById(R.id.targetTv);
        targetText.setOnClickListener(this);

        changeLanLayout = (FrameLayout) findViewById(R.id.change_lan);
        changeLanLayout.setOnClickListener(this);
        flashImage = (ImageView) findViewById(R.id.flash_open_img);
        flashImage.setOnClickListener(this);
        selectLocalImage = (ImageView) findViewById(R.id.selectLocalView);
        // Both branches end by wiring noticeView, the orientation listener and the remaining
        // clicks below. Without permission, camera and languages wait for
        // onRequestPermissionsResult with request code 101.
        if (EasyPermissions.hasStoragePermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)) {
            setupCamera();
            initLanguages();
            loadSelectThumbnail();
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 101);
            }
        }
        noticeView = (NoticeView) findViewById(R.id.notice_view);
        // The listener is a shared instance, so its callback is pointed at this activity; sensor
        // registration happens in onStart.
        orientationSensor = OrientationListener.getInstance(getApplicationContext());
        orientationSensor.callback = this;
        selectLocalImage.setOnClickListener(this);
        findViewById(R.id.real_time_tv).setOnClickListener(this);
    }

    /**
     * Shows the newest image, centre-cropped to 57 dp square, as the gallery button; nothing is
     * loaded when no path is found.
     */
    private void loadSelectThumbnail() {
        if (selectLocalImage != null) {
            String filePath = ImagePathUtils.getLatestImagePath(this);
            if (!TextUtils.isEmpty(filePath)) {
                Glide.with(this)
                        .load(filePath)
                        .override(DisplayUtils.dip2px(this, 57.0F), DisplayUtils.dip2px(this, 57.0F))
                        .centerCrop()
                        .into(selectLocalImage);
            }
        }
    }

    @Override
    protected void onDestroy() {
        this.destroyed = true;
        super.onDestroy();
    }

    /**
     * Results are indexed in request order, storage then camera; both must be granted, otherwise
     * the activity closes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 101) {
            if ((grantResults[0] == PackageManager.PERMISSION_GRANTED) && (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                setupCamera();
                initLanguages();
                loadSelectThumbnail();
            } else {
                finish();
            }
        }
    }


    @Override
    protected void onRestart() {

        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The shared listener gets this activity each start. The accelerometer listener is
        // registered here and unregistered in onStop, so orientation updates arrive only while the
        // activity is visible.
        orientationSensor.activity = this;
        orientationSensor.sensorManager.registerListener(orientationSensor.sensorListener, orientationSensor.accelerometer, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    protected void onStop() {
        super.onStop();
        orientationSensor.sensorManager.unregisterListener(orientationSensor.sensorListener);
    }

    /**
     * Each touch starts a focus pass with an empty callback; returning false leaves the event
     * unconsumed.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        camera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
            }
        });
        return false;
    }


    /**
     * Its View parameter matches the signature of layout click handlers. The picture size comes
     * from findPreviewSizeIndex applied to the supported picture sizes. The capture runs in the
     * focus callback whether or not focusing succeeded.
     */
    public void takephoto(View view) {
        // get Camera parameters
        Camera.Parameters params = camera.getParameters();
        List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();
        previewSizes.get(findPreviewSizeIndex(previewSizes));
        List<Camera.Size> sizes = params.getSupportedPictureSizes();
        Camera.Size size = sizes.get(findPreviewSizeIndex(sizes));
        params.setPictureSize(size.width, size.height);
        camera.setParameters(params);
        try {
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    CameraActivity.this.camera.takePicture(null, null, pictureCallback);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by surfaceCreated and the focus callback in surfaceChanged, each of which reads it
     * fresh before changing it.
     */
    private Camera.Parameters cameraParameters;



    /**
     * Toggled by the flash button; starts false to match the FLASH_MODE_OFF set in surfaceCreated.
     */
    private boolean flashOn = false;
}
