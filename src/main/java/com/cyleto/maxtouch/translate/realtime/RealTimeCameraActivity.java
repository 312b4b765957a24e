/*
 * Runs a camera screen that takes a photo, saves it rotated, and reads English text from it with
 * Tesseract, next to a source/target language picker. onCreate, or onRequestPermissionsResult once
 * storage and camera are granted, opens camera 0 into a CameraPreview, loads the language list,
 * and copies eng.traineddata to external storage. takephoto sets a picture size, autofocuses, and
 * takes a picture. pictureCallback then writes a JPEG and starts an OcrTask whose text ends up in
 * resultText. The camera field is shared with CameraPreview: surfaceDestroyed clears it and
 * onResume reopens it.
 */
package com.cyleto.maxtouch.translate.realtime;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.googlecode.leptonica.android.Pix;
import com.googlecode.leptonica.android.ReadFile;
import com.googlecode.tesseract.android.TessBaseAPI;
import com.cyleto.maxtouch.translate.LanguageDialog;
import com.cyleto.maxtouch.translate.SupportLanguage;
import com.cyleto.maxtouch.translate.TranslateClient;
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
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RealTimeCameraActivity extends Activity implements View.OnClickListener {

    Camera camera;
    private FrameLayout backLayout;

    private TextView originText;
    private TextView targetText;
    private LanguageDialog languagePicker;
    private List<SupportLanguage.Language> languages;
    private TranslateClient languageLoader;
    private SupportLanguage.Language originLanguage;
    private SupportLanguage.Language targetLanguage;
    private FrameLayout swapLayout;
    private Camera.Parameters cameraParams;

    /**
     * TessBaseAPI.init receives tesseractDir with language "eng", so the model has to sit at
     * tessdata/eng.traineddata beneath it, which is where trainedDataPath points.
     */
    private static final String tesseractDir =Environment.getExternalStorageDirectory() + "/tesseract/";
    private static final String tessDataDir =tesseractDir + File.separator + "tessdata";
    private static final String trainedDataPath =tessDataDir + File.separator + "eng.traineddata";
    private TessBaseAPI tessApi;
    private int pageSegMode = 1;//页面分割模式
    private FrameLayout previewContainer;
    private CameraPreview previewView;

    private ImageView flashButton;
    /**
     * Which language slot the picker fills: -1 none, 0 origin, 1 target. onClick sets it before
     * showing the dialog, and the dialog listener reads it.
     */
    private int selectingTarget = -1;

    /**
     * 选择预览分辨率的最合适index
     */
    private int findBestPreviewSizeIndex(List<Camera.Size> sizes) {
        // Returns the first index whose height equals the screen height exactly, otherwise the
        // middle index. For example, five sizes with no match give 5/2 = 2, and an empty list
        // gives 0.
        int screenW = DisplayUtils.getScreenHeight(RealTimeCameraActivity.this);
        int index = -1;
        for (int i = 0; i < sizes.size(); i++) {
            if (Math.abs(screenW - sizes.get(i).height) == 0) {
                index = i;
                break;
            }
        }
        return (index == -1) ? sizes.size() / 2 : index;
    }

    /**
     * 把assets中的文件拷贝到磁盘上的指定路径
     */
    private void copyAssetToFile(String file, String name) {
        // The old file is deleted on every call, so each start rewrites the model from assets.
        // Failures are only printed, which can leave an empty or partial file behind.
        File target = new File(file);
        if (target.exists()) {
            target.delete();
        }
        if (!target.exists()) {
            File dir = new File(target.getParent());
            if (!dir.exists()) {
                dir.mkdirs();
            }
            try {
                target.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // 拷贝文件
        OutputStream out = null;
        InputStream in = null;
        try {
            in = getAssets().open(name);
            File outFile = new File(file);
            out = new FileOutputStream(outFile);
            byte[] buffer = new byte[2048];
            int len = 0;
            // Copies in 2048-byte chunks until read returns -1 at the end of the asset.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed here, whether the copy succeeded or not; either one may be
            // null if opening failed.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    private void initLanguagePicker() {
        languagePicker = new LanguageDialog(this);
        DataManager dataManager = DataManager.getInstance(this);
        // This local list hides the field of the same name; the field receives a copy below.
        // Defaults are applied at once from the cache, or later in LanguageListCallback after the
        // network fetch.
        List<SupportLanguage.Language> languages = dataManager.getLanguages();
        if (languages == null || languages.size() <= 0) {
            languageLoader = new TranslateClient();
            languageLoader.listLanguages(new LanguageListCallback());
        } else {
            languagePicker.setLanguages(languages);
            this.languages = new ArrayList<>();
            this.languages.addAll(languages);
            applyDefaultLanguages();
        }

        // Language choices arriving while selectingTarget is still -1 are ignored.
        languagePicker.listener = new LanguageDialog.OnLanguageSelectedListener() {
            @Override
            public void onLanguageSelected(SupportLanguage.Language language) {
                if (selectingTarget == 0) {
                    originLanguage = language;
                    originText.setText(language.name);
                } else if (selectingTarget == 1) {
                    targetLanguage = language;
                    targetText.setText(language.name);
                }
            }
        };
    }

    /**
     * Parses the language list JSON with Gson and keeps it in the field, the picker, and the
     * DataManager cache, so the next start can skip the request.
     */
    final class LanguageListCallback extends StringCallback {

        public LanguageListCallback() {
        }

        @Override
        public void onSuccess(Response<String> response) {
            Gson gson = new Gson();
            SupportLanguage lan = gson.fromJson(response.body.toString(), SupportLanguage.class);
            StringBuilder builder = new StringBuilder();
            builder.append("====").append(response.body.toString());
            languages = lan.data.languages;
            languagePicker.setLanguages(languages);
            DataManager dataManager = DataManager.getInstance(RealTimeCameraActivity.this);
            dataManager.saveLanguages(languages);
            applyDefaultLanguages();
        }
    }

    /**
     * Selects the entries with code "en" as origin and "zh" as target; if a code repeats, the last
     * match wins. showLanguageNames dereferences both, so the list has to contain both codes.
     */
    private void applyDefaultLanguages() {
        for (int i = 0; i < languages.size(); i++) {
            if (languages.get(i).language.equals("en")) {
                originLanguage = languages.get(i);
            } else if (languages.get(i).language.equals("zh")) {
                targetLanguage = languages.get(i);
            }
        }
        showLanguageNames();
    }

    private void showLanguageNames() {
        originText.setText(originLanguage.name);
        targetText.setText(targetLanguage.name);
    }


    private void setupCamera() {
        // Without FEATURE_CAMERA no preview is added. openCameraDevice may also return null, and
        // then the preview's surface callbacks return early.
        boolean hasCamera = this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
        if (hasCamera) {
            camera = openCameraDevice();// 获取Camera实例
            previewView = new CameraPreview(this, camera);// 建立Camera预览SurfaceView
            previewContainer.addView(previewView);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_fl:
                finish();
                break;
            case R.id.originTv:
                selectingTarget = 0;
                // Until the picker reports loaded, a click only records which slot is being
                // chosen.
                if (languagePicker.loaded) {
                    languagePicker.show();
                }
                break;
            case R.id.targetTv:
                selectingTarget = 1;
                if (languagePicker.loaded) {
                    languagePicker.show();
                }
                break;
            case R.id.change_lan:
                // Swaps the name and code fields inside the two Language objects rather than
                // swapping references. When those objects came from applyDefaultLanguages, the
                // matching entries of the languages list change as well.
                String tn = originLanguage.name;
                String tl = originLanguage.language;
                originLanguage.name = targetLanguage.name;
                originLanguage.language = targetLanguage.language;
                targetLanguage.name = tn;
                targetLanguage.language = tl;
                showLanguageNames();
                break;
            case R.id.flash_open_img:
                // Flips the flag, then writes flash mode "on" or "off" to the current camera
                // parameters and swaps the icon to match.
                flashOn = flashOn ? false : true;
                Camera.Parameters parameters1 = camera.getParameters();
                if (flashOn) {
                    parameters1.setFlashMode("on");
                    flashButton.setImageResource(R.drawable.ic_flash);
                } else {
                    parameters1.setFlashMode("off");
                    flashButton.setImageResource(R.drawable.ic_close_flash);
                }
                camera.setParameters(parameters1);

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        previewContainer = (FrameLayout) this.findViewById(R.id.framelayout);

        backLayout = (FrameLayout) this.findViewById(R.id.back_fl);
        backLayout.setOnClickListener(this);
        originText = (TextView) this.findViewById(R.id.originTv);
        originText.setOnClickListener(this);
        targetText = (TextView) this.findViewById(R.id.targetTv);
        targetText.setOnClickListener(this);
        swapLayout = (FrameLayout) this.findViewById(R.id.change_lan);
        swapLayout.setOnClickListener(this);

        flashButton = (ImageView) findViewById(R.id.flash_open_img);
        flashButton.setOnClickListener(this);

        // If permission is already granted, setup runs now; otherwise request code 101 sends the
        // user's answer to onRequestPermissionsResult.
        boolean ret = EasyPermissions.hasStoragePermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        if (ret) {
            setupCamera();
            initLanguagePicker();
            copyAssetToFile(trainedDataPath, "eng.traineddata");
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(RealTimeCameraActivity.this, new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                        101);
            }
        }

        resultText = (TextView) findViewById(R.id.result_tv);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 101) {
            // grantResults follows the request order (storage, then camera), and both must be
            // granted; any refusal closes the screen.
            if (grantResults.length >= 2
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                setupCamera();
                initLanguagePicker();
                copyAssetToFile(trainedDataPath, "eng.traineddata");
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
        // The Tesseract object is created once per activity instance. The camera is reopened
        // whenever surfaceDestroyed has nulled it, and the preview gets the new reference so its
        // surface callbacks can drive it.
        if (tessApi == null) {
            tessApi = new TessBaseAPI();
        }
        if (camera == null) {
            camera = openCameraDevice();
            if (null != previewView) {
                previewView.camera = camera;
            }
        }
    }

    /**
     * 创建jpeg图片回调数据对象
     */
    Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // takePicture stops the preview, so it is restarted before the slower saving and OCR
            // work.
            camera.startPreview();
            String imgPath = null;
            try {
                SimpleDateFormat sdf_img = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // A configured recorder path wins; an empty value falls back to appDir plus
                    // "camera/". A directory that cannot be created sets the path to null.
                    imgPath = SettingsStore.getRecorderPath(RealTimeCameraActivity.this.getApplicationContext());
                    if (TextUtils.isEmpty(imgPath)) {
                        imgPath = AppUtils.appDir + java.io.File.separator + "camera/";// 未指定目录的用默认的
                    }
                    java.io.File img_dir = new java.io.File(imgPath);
                    if (!img_dir.exists() && !img_dir.mkdirs()) {
                        imgPath = null;
                    }
                } else {
                    imgPath = null;
                }
                // The name has a timestamp to the second, so two shots in the same second write to
                // the same file.
                imgPath += sdf_img.format(new Date()) + ".jpg";
                File file = new File(imgPath);
                if (!file.exists()) {
                    file.createNewFile();
                }
                // Decoded pixels are rotated 90° to match the display orientation set in
                // surfaceCreated, and are saved at JPEG quality 100.
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                Matrix m = new Matrix();
                m.postRotate(90);
                Bitmap realBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                FileOutputStream outStream = new FileOutputStream(file);
                realBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                outStream.flush();
                outStream.close();

                
                // A mutable ARGB_8888 copy is handed to OCR, separate from the bitmap that was
                // saved.
                Bitmap showBitmap = realBitmap.copy(Bitmap.Config.ARGB_8888,true);
                /* 接下来进行文字识别 */
                tessApi.init(tesseractDir, "eng");// 设置语言
                tessApi.setDebug(true);// 是否开启DEBUG
                tessApi.setPageSegMode(pageSegMode);// 设置页面分割模式

                OcrTask ocr = new OcrTask(tessApi, showBitmap);
                // Recognition runs on the shared thread pool instead of the UI thread;
                // onPostExecute shows the text back on the UI thread.
                ocr.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    public void takephoto(View v) {

        // The picture size comes from the same height-matching rule as the preview size. For
        // example, with no exact match the middle supported size is used.
        Camera.Parameters camParams = camera.getParameters();
        List<Camera.Size> sizes = camParams.getSupportedPreviewSizes();
        sizes.get(findBestPreviewSizeIndex(sizes));
        List<Camera.Size> sizes1 = camParams.getSupportedPictureSizes();
        Camera.Size s = sizes1.get(findBestPreviewSizeIndex(sizes1));
        camParams.setPictureSize(s.width, s.height);
        camera.setParameters(camParams);
         try {
            // takePicture is called whether or not focusing succeeded; exceptions thrown by
            // autoFocus are only printed.
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    RealTimeCameraActivity.this.camera.takePicture(null,null,pictureCallback);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Android设备上有多个摄像头，而这里仅打开第一个摄像头。
     */
    private static Camera openCameraDevice() {
        // Returns null instead of throwing when camera 0 cannot be opened, so callers must
        // tolerate a null camera.
        Camera c = null;
        try {
            //打开指定摄像头
            int defaultCameraId = 0;
            c = Camera.open(defaultCameraId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return c;
    }


    /**
     * Drives the preview from surface callbacks. Its own camera reference must stay in step with
     * the activity's, and both are set together in setupCamera and onResume.
     */
    private final class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
        private SurfaceHolder holder;
        Camera camera;

        @SuppressWarnings("deprecation")
        public CameraPreview(Context context, Camera camera) {
            super(context);
            this.camera = camera;
            holder = this.getHolder();
            holder.addCallback(this);
            // SURFACE_TYPE_PUSH_BUFFERS is needed for camera preview on older Android versions and
            // is ignored on newer ones.
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        public void surfaceChanged(SurfaceHolder oldholder, int format, int width,
                                   int height) {
            // 如果预览不存在则返回
            if (oldholder.getSurface() == null || camera == null) {
                return;
            }
            try {
                // 先关闭预览
                camera.stopPreview();
                //重新设置预览
                camera.setPreviewDisplay(this.holder);
                camera.startPreview();
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        if (success) {
                            cameraParams = RealTimeCameraActivity.this.camera.getParameters();
                            cameraParams.setPictureFormat(ImageFormat.JPEG);
                            cameraParams.setFlashMode("off");//关闭闪光灯
                            cameraParams.setFocusMode("continuous-picture");
                            RealTimeCameraActivity.this.camera.setParameters(cameraParams);
                            RealTimeCameraActivity.this.camera.startPreview();//开启预览
                            RealTimeCameraActivity.this.camera.cancelAutoFocus();
                            camera.cancelAutoFocus();
                        }
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public void surfaceCreated(SurfaceHolder holder) {
            //建立SurfaceView时开启预览 并设置参数
            if (camera == null) {
                return;
            }
            try {
                // Turning the preview 90° shows the sensor's landscape frames upright in portrait;
                // pictureCallback rotates saved images the same way.
                camera.setDisplayOrientation(90);//预览顺时针旋转90度
                camera.setPreviewDisplay(this.holder);
                cameraParams = RealTimeCameraActivity.this.camera.getParameters();
                cameraParams.setPictureFormat(ImageFormat.JPEG);
                cameraParams.setFlashMode("off");//关闭闪光灯
                cameraParams.setFocusMode("continuous-picture");
                RealTimeCameraActivity.this.camera.setParameters(cameraParams);
                RealTimeCameraActivity.this.camera.startPreview();//开启预览
                RealTimeCameraActivity.this.camera.cancelAutoFocus();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public void surfaceDestroyed(SurfaceHolder arg0) {
            // Releases the camera when the surface goes away. Both the preview's and the activity's
            // references are cleared.
            if (camera != null) {
                camera.stopPreview();
                camera.release();
            }
            // Once the activity's reference is null, onResume opens a new camera instead of using
            // the released one.
            camera = null;
            RealTimeCameraActivity.this.camera = null;
        }

    }

    /**
     * Holds the shared TessBaseAPI and one bitmap. Runs one recognition in the background and
     * posts the trimmed text to resultText.
     */
    final class OcrTask extends AsyncTask<Object, Object, Object> {
        private String recognizedText;
        private TessBaseAPI api;
        private Bitmap image;

        public OcrTask(TessBaseAPI tessApi, Bitmap resultBitmap) {
            this.api = tessApi;
            this.image = resultBitmap;
        }

        @Override
        protected Object doInBackground(Object... params) {
            TessBaseAPI ocrApi = this.api;
            Bitmap source = this.image;
            // The bitmap must become a Leptonica Pix before setImage; a null conversion throws on
            // the background thread.
            Pix pix = ReadFile.readBitmap(source);
            if (pix == null) {
                throw new RuntimeException("Failed to read bitmap");
            }
            ocrApi.setImage(pix);
            // 释放Pix
            pix.recycle();
            this.recognizedText = this.api.getUTF8Text();
            // getUTF8Text may return null, so trimming is guarded; leading and trailing whitespace
            // is dropped from the shown text.
            if (recognizedText != null) {
                recognizedText = recognizedText.trim();
            }
            return recognizedText;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            /* 将识别到的文本显示到View上 */
            resultText.setVisibility(View.VISIBLE);
            resultText.setText((String) result);
        }
    }

    private TextView resultText;
    /**
     * Starts false, matching the flash mode "off" that surfaceCreated writes; the flash button in
     * onClick toggles it.
     */
    private boolean flashOn = false;
}
