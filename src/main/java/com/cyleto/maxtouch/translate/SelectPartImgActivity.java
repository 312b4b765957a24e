/*
 * Shows a saved image scaled to fit the screen, lets the user mark part of it with
 * PickImgAreaView, then runs text detection and translation and paints the translated text over
 * the image. translateBtn drives the flow: the first press crops the image to the selection (or
 * keeps all of it) and starts detection through VisionRequestHelper. onResponse then splits the
 * detected words into translation requests, and each Callback turns its reply into positioned
 * TextBlocks and redraws the overlay, which onImageReady shows. After that, the same button saves
 * the translated bitmap and closes the activity. onFailure, which a failed translation request
 * calls, shows an error text instead.
 */
package com.cyleto.maxtouch.translate;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norlerex.bigbang.clipboard.bean.VisionBean;
import com.norlerex.bigbang.util.DialogUtil;
import com.norlerex.bigbang.util.NetworkUtil;
import com.google.api.services.vision.v1.model.BatchAnnotateImagesResponse;
import com.google.gson.Gson;
import com.cyleto.maxtouch.utils.AppUtils;
import com.cyleto.maxtouch.utils.DataManager;
import com.cyleto.maxtouch.utils.DisplayUtils;
import com.cyleto.maxtouch.utils.MiscUtils;
import com.cyleto.maxtouch.utils.SettingsStore;
import com.net.http.callback.StringCallback;
import com.net.http.model.HttpParams;
import com.net.http.model.Response;
import com.zeroapp.maxtouch.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SelectPartImgActivity extends Activity implements View.OnClickListener, PickImgAreaView.RectCallback, TextOverlayRenderer.OnImageReadyListener, VisionRequestHelper.VisionCallback {
    private ImageView largeTotalImg;
    private String imagePath;
    private TextView failedTextView;
    private ImageView saveButton;
    private TextOverlayRenderer overlayRenderer;
    /**
     * Result of the last overlay render; translateBtn saves it once translated is true.
     */
    private Bitmap translatedBitmap;

    private RelativeLayout waitLayout;
    private ImageView waitGifImg;

    /**
     * Screen-fitted image. scaleBitmap replaces it, and the crop view's bounds and the crop itself
     * are both in its pixel coordinates.
     */
    private Bitmap originalBitmap;
    private FrameLayout backLayout;

    /**
     * Set by onRectChanged to the crop view's live rectangle, and null until the crop view first
     * reports a change.
     */
    private RectF selectedRect;
    private ImageView translatedImageView;

    private TranslateClient translationRequester;

    private LanguageDialog languageDialog;
    private FrameLayout changeLanguageLayout;
    /**
     * Read from the intent; when true, translated text is drawn rotated by 90 degrees.
     */
    private boolean horizontalImage = false;

    boolean cropPending = true;

    /**
     * Which language the dialog picks for: 0 for origin, 1 for target, -1 before any pick.
     */
    int pickTarget = - 1;

    /**
     * Scales both axes by the same ratio with filtering, and stores the result in originalBitmap
     * as well as returning it. onCreate relies on that field write and ignores the return value.
     */
    private Bitmap scaleBitmap(Bitmap origin, float ratio) {
        int originWidth = origin.getWidth();
        int originHeight = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);
        originalBitmap = Bitmap.createBitmap(origin, 0, 0, originWidth, originHeight,
                matrix, true);
        return originalBitmap;
    }

    private void hideWaitLayout() {
        waitLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_part_img);
        translationRequester = new TranslateClient();
        imagePath = getIntent().getStringExtra("img_path");
        horizontalImage = getIntent().getBooleanExtra("horizontal_img", false);
        originLanguage = (SupportLanguage.Language) getIntent().getSerializableExtra("originLan");
        targetLanguage = (SupportLanguage.Language) getIntent().getSerializableExtra("targetLan");
        originTv = (TextView) findViewById(R.id.originTv);
        originTv.setOnClickListener(this);
        targetTv = (TextView) findViewById(R.id.targetTv);
        targetTv.setOnClickListener(this);
        changeLanguageLayout = (FrameLayout)findViewById(R.id.change_lan);
        changeLanguageLayout.setOnClickListener(this);
        saveButton = (ImageView) findViewById(R.id.button_tran_save);
        if(originLanguage != null) {
            originTv.setVisibility(View.VISIBLE);
            changeLanguageLayout.setVisibility(View.VISIBLE);
            originTv.setText(originLanguage.name);
        }
        if(targetLanguage != null) {
            targetTv.setVisibility(View.VISIBLE);
            targetTv.setText(targetLanguage.name);
        }
        waitLayout = (RelativeLayout) findViewById(R.id.wait_rl);
        waitGifImg = (ImageView) findViewById(R.id.wait_gif_img);
        largeTotalImg = (ImageView) findViewById(R.id.large_total_img);
        largeTotalImg.setOnClickListener(this);
        backLayout = (FrameLayout)findViewById(R.id.back_fl);
        backLayout.setOnClickListener(this);
        translatedImageView = (ImageView)findViewById(R.id.drawTextView);
        cropView = (PickImgAreaView) findViewById(R.id.pickImgArea);
        cropView.setRectCallBack(SelectPartImgActivity.this);
        try {
            // Opening and closing the stream only checks that the file can be opened. A missing
            // file jumps to the catch and leaves the screen without an image.
            FileInputStream fileInputStream = new FileInputStream(imagePath);
            fileInputStream.close();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 uses two bytes per pixel instead of four; the overlay later copies the
            // bitmap to ARGB_8888 for drawing.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            originalBitmap = BitmapFactory.decodeFile(imagePath, options);
            int originWidth = originalBitmap.getWidth();
            int originHeight = originalBitmap.getHeight();
            // Example: a 1080 x 2400 image on a 720 x 1280 screen gives ratios 0.667 and 0.533.
            // The smaller ratio wins, giving 576 x 1280, so the whole image fits.
            float widthRatio = (float) DisplayUtils.getScreenWidth(this) / (float) originWidth;
            float heightRatio = (float) DisplayUtils.getScreenHeight(this) / (float) originHeight;
            // Fit the image to the screen; the scaled bitmap replaces originalBitmap
            if (widthRatio <= heightRatio) {
                scaleBitmap(originalBitmap, widthRatio);
            } else {
                scaleBitmap(originalBitmap, heightRatio);
            }
            // The crop view is sized to the scaled image, so selections are measured in its pixels
            // and moves stay within it.
            cropView.viewWidth = originalBitmap.getWidth();
            cropView.viewHeight = originalBitmap.getHeight();
            cropView.invalidate();
            largeTotalImg.setImageBitmap(originalBitmap);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        languageDialog = new LanguageDialog(this);
        // The dialog gets a language list only if one is already stored.
        List<SupportLanguage.Language> languages = DataManager.getInstance(this).getLanguages();
        if (languages != null && languages.size() > 0) {
            languageDialog.setLanguages(languages);
        }
        // The chosen language goes to whichever side pickTarget names.
        languageDialog.listener = new LanguageDialog.OnLanguageSelectedListener() {
            @Override
            public void onLanguageSelected(SupportLanguage.Language language) {
                if(pickTarget == 0) {
                    originLanguage = language;
                    originTv.setText(language.name);
                }else if (pickTarget == 1) {
                    targetLanguage = language;
                    targetTv.setText(language.name);
                }
            }
        };
        overlayRenderer = new TextOverlayRenderer(this);
        overlayRenderer.listener = this;
        failedTextView = (TextView) findViewById(R.id.transfaild_tv);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Bound from the layout, this method does two jobs depending on translated: it saves the
     * result, or it crops and starts translating.
     */
    public void translateBtn(View view) {
        cropPending = false;
        // The saved file is named by the current time to the second, so two saves in the same
        // second write the same path.
        if(translated) {
            if (translatedBitmap != null) {
                Bitmap bmp = translatedBitmap;
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
                String dir = "";
                StringBuilder dateStringBuilder = new StringBuilder();
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    dir = SettingsStore.getRecorderPath(getApplicationContext());
                    if (TextUtils.isEmpty(dir)) {
                        // The file name is appended directly to dir, so dir must end with a
                        // separator; the default ends with camera/.
                        dir = AppUtils.appDir + File.separator + "camera/";
                    }
                    File file = new File(dir);
                    if (!file.exists()) {
                        if (!file.mkdirs()) {
                            dir = null;
                        }
                    }
                } else {
                    dir = null;
                }
                String filePath = dateStringBuilder.append(dir).append(simpleDateFormat.format(new Date())).append(".jpg").toString();
                File f = new File(filePath);
                if (!f.exists()) {
                    try {
                        f.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                FileOutputStream fOut = null;
                try {
                    fOut = new FileOutputStream(f);
                    // Writes a full-quality JPEG, and the activity closes only after the write
                    // succeeds.
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                    fOut.flush();
                    fOut.close();
                    MiscUtils.showToast(this, "saveAt:" + f.getAbsolutePath());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    MiscUtils.showToast(this, "Save failed");
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    MiscUtils.showToast(this, "Save failed");
                    return;
                } finally {
                    if (fOut != null) {
                        try {
                            fOut.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                finish();
            }
        }else{
            if (targetLanguage == null) {
                MiscUtils.showToast(this, "Please choose a target language");
                return;
            }
            Bitmap cutBitmap = null;
            // selectedRect is the crop view's own RectF, and a cleared selection is all zero,
            // which isEmpty() rejects. Without a usable rectangle the whole bitmap is translated.
            // Coordinates are truncated to int.
            if (selectedRect != null && !selectedRect.isEmpty()) {
                // The selection may have been dragged past the image; only its part on the image is cut.
                selectedRect.intersect(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());
                // intersect edits the shared rectangle in place, so the crop view's rectangle
                // shrinks too. Example: a selection (400, 100, 700, 300) on a 576-wide image is
                // cut to (400, 100, 576, 300), giving a 176 x 200 bitmap.
                int width = (int) (selectedRect.right - selectedRect.left);
                int height = (int) (selectedRect.bottom - selectedRect.top);
                cutBitmap = Bitmap.createBitmap(originalBitmap, (int)selectedRect.left, (int)selectedRect.top, width, height, null, false);
            }
            // The crop view stays hidden from here on. The renderer gets the same bitmap that
            // detection runs on, so detected coordinates match its pixels.
            cropView.setVisibility(View.GONE);
            if (cutBitmap != null) {
                overlayRenderer.sourceBitmap = cutBitmap;
                startTranslation(cutBitmap);
                largeTotalImg.setImageBitmap(cutBitmap);
            }else {
                overlayRenderer.sourceBitmap = originalBitmap;
                startTranslation(originalBitmap);
            }
        }
    }

    private void startTranslation(Bitmap bitmap) {
        try {
            if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
                DialogUtil.showToast(R.string.translate, this);
                // Shows the waiting animation; the first translation reply or a failure hides it.
                Glide.with(this).load(Integer.valueOf(R.drawable.wait_gif)).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(waitGifImg);
                waitLayout.setVisibility(View.VISIBLE);
                // Text detection runs in the background and reports back through onResponse / onFailure
                VisionRequestHelper visionRequestHelper = new VisionRequestHelper();
                visionRequestHelper.activity = this;
                visionRequestHelper.new DetectTextTask(visionRequestHelper.activity, bitmap).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                visionRequestHelper.listener = this;
            } else {
                DialogUtil.showToast(getString(R.string.check_you_google_services), this);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Filled across all translation replies and redrawn in full each time.
     */
    List<TextBlock> translatedBlocks;
    /**
     * Detected words left after onResponse drops the first entry; Callback indexes into this list
     * by offset.
     */
    List<VisionBean.ResponsesBean.TextAnnotationsBean> textAnnotations;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResponse(BatchAnnotateImagesResponse response) {
        translatedBlocks = new ArrayList<>();
        VisionBean visionBean = new Gson().fromJson(response.toString(), VisionBean.class);
        // Only the first response is read.
        VisionBean.ResponsesBean responsesBean = visionBean.getResponses().get(0);
        textAnnotations = responsesBean.getTextAnnotations();
        if (textAnnotations == null || textAnnotations.size() <= 0) {
            MiscUtils.showToast(this, "There is no recognition of the translated text in the picture");
            finish();
            return;
        }

        // In Cloud Vision text detection the first annotation spans the whole detected text, so
        // removing it leaves the individual words to translate and place.
        textAnnotations.remove(0);

        if (textAnnotations != null) {
            HttpParams requestParams = new HttpParams();
            requestParams.put("key", getString(R.string.google_api_key));
            // A single word goes in one request with offset 0.
            if (textAnnotations.size() == 1) {
                requestParams.put("q", textAnnotations.get(0).getDescription());
                translationRequester.translate(requestParams, targetLanguage.language, new Callback());
            } else {
                // Descriptions are sent in batches of 126 "q" parameters per request
                int loop = 126;
                // times counts the full groups of 126 after index 0, and tail is the remainder.
                // Example with 200 entries: times is 1 and tail is 73. At i = 126 the first
                // request goes out with entries 0 to 126 and start becomes 127; at i = 199 the
                // second goes out with entries 127 to 199 and offset 127.
                int times = (textAnnotations.size() - 1) / loop;
                int tail = textAnnotations.size() - 1 - times * loop;
                int start = 0;
                for (int i = 0; i < textAnnotations.size(); i++) {
                    requestParams.put("q", textAnnotations.get(i).getDescription(), false);
                    // A request is sent at each nonzero multiple of 126, followed by fresh params
                    // holding only the key. The else branch sends the remainder at the last index,
                    // which it reaches only when that index is not itself a multiple of 126.
                    if ((i / loop != 0) && (i % loop == 0)) {
                        translationRequester.translate(requestParams, targetLanguage.language, new Callback(start));
                        requestParams = new HttpParams();
                        requestParams.put("key", getString(R.string.google_api_key));
                        start = i + 1;
                    } else if (i / loop == times && i - times * loop == tail) {
                        translationRequester.translate(requestParams, targetLanguage.language, new Callback(start));
                    }
                }
            }
        }
    }

    /**
     * False until the first overlay is shown; once true, translateBtn saves instead of
     * translating.
     */
    boolean translated;

    /**
     * Swaps the plain image for the rendered one and turns the button into a save button.
     */
    @Override
    public void onImageReady(Bitmap bitmap) {
        translatedImageView.setVisibility(View.VISIBLE);
        translatedImageView.setImageBitmap(bitmap);
        largeTotalImg.setVisibility(View.GONE);
        translatedBitmap = bitmap;
        saveButton.setImageResource(R.drawable.trans_save);
        translated = true;
    }

    /**
     * Hides the wait animation and the button, leaving the error text visible.
     */
    @Override
    public void onFailure() {
        hideWaitLayout();
        failedTextView.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.GONE);
    }

    /**
     * Keeps the crop view's rectangle object itself, so later drags show up here without another
     * call.
     */
    @Override
    public void onRectChanged(RectF rect) {
        selectedRect = rect;
    }

    /**
     * Handles one translation request. offset is the index in textAnnotations of the request's
     * first word, so reply item i belongs to word offset + i.
     */
    final class Callback extends StringCallback {
        private final int offset;

        Callback() {
            this(0);
        }

        Callback(int offset) {
            this.offset = offset;
        }

        @Override
        public  void onError(Response<String> result) {
            super.onError(result);
            SelectPartImgActivity.this.onFailure();
        }

        @Override
        public  void onSuccess(Response<String> result) {
            // An empty body or an empty translation list is ignored.
            String strResult = result.body.toString();
            if(strResult.isEmpty()) return;
            Translation t = new Gson().fromJson(strResult, Translation.class);
            List<Translation.TranslateTextResponse> list = t.data.translations;
            if(list==null||list.size()==0) return;
            for (int i = 0; i < list.size(); i++) {
                TextBlock block = new TextBlock();
                block.text = list.get(i).translatedText;
                // Each block is anchored at the first vertex of its word's bounding polygon.
                block.left = textAnnotations.get(offset + i).getBoundingPoly().getVertices().get(0).getX();
                block.top = textAnnotations.get(offset + i).getBoundingPoly().getVertices().get(0).getY();
                translatedBlocks.add(block);
            }
            // Each reply redraws from the source bitmap with every block received so far, so the
            // shown image grows as replies arrive and the last reply holds all the text.
            hideWaitLayout();
            TextOverlayRenderer overlayRenderer = SelectPartImgActivity.this.overlayRenderer;
            overlayRenderer.blocks = translatedBlocks;
            // The copy is a mutable ARGB_8888 bitmap, so it can be drawn on while the source stays
            // unchanged.
            Bitmap bitmap = overlayRenderer.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
            overlayRenderer.canvas = new Canvas(bitmap);
            // Draws the copy onto itself, then covers it with the renderer's half-transparent
            // black mask so the white text stands out.
            overlayRenderer.canvas.drawBitmap(bitmap, 0, 0, overlayRenderer.strokePaint);
            overlayRenderer.canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), overlayRenderer.maskPaint);
            if (horizontalImage) {
                if (overlayRenderer.blocks != null) {
                    for (int i = 0; i < overlayRenderer.blocks.size(); i++) {
                        overlayRenderer.canvas.save();
                        // Rotates the canvas 90 degrees clockwise about the block's anchor, so the
                        // text runs downward from that point. save and restore limit each rotation
                        // to one block.
                        overlayRenderer.canvas.rotate(90, overlayRenderer.blocks.get(i).left, overlayRenderer.blocks.get(i).top);
                        overlayRenderer.canvas.drawText(overlayRenderer.blocks.get(i).text, overlayRenderer.blocks.get(i).left, overlayRenderer.blocks.get(i).top, overlayRenderer.textPaint);
                        overlayRenderer.canvas.restore();
                    }
                }
            } else {
                if (overlayRenderer.blocks != null) {
                    for (int i = 0; i < overlayRenderer.blocks.size(); i++) {
                        overlayRenderer.canvas.drawText(
                                overlayRenderer.blocks.get(i).text,
                                overlayRenderer.blocks.get(i).left,
                                overlayRenderer.blocks.get(i).top,
                                overlayRenderer.textPaint);
                    }
                }
            }

            overlayRenderer.canvas.save(Canvas.ALL_SAVE_FLAG);
            overlayRenderer.canvas.restore();
            // Hands the finished bitmap to the activity through onImageReady.
            if (overlayRenderer.listener != null) {
                overlayRenderer.listener.onImageReady(bitmap);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_fl: {
                this.onBackPressed();
                break;
            }
            case R.id.originTv: {
                pickTarget = 0;
                // The dialog opens only once it reports its languages loaded; before that, the tap
                // does nothing.
                if (languageDialog.loaded) {
                    languageDialog.show();
                }
                break;
            }
            case R.id.targetTv: {
                pickTarget = 1;
                if (languageDialog.loaded) {
                    languageDialog.show();
                }
                break;
            }
            case R.id.change_lan: {
                // Swapping needs both languages.
                if (originLanguage == null || targetLanguage == null) {
                    break;
                }
                // Swaps the name and code inside the two objects instead of swapping references,
                // so anything else holding these objects sees the change too.
                String temp = originLanguage.name;
                String tempLan = originLanguage.language;
                originLanguage.name = targetLanguage.name;
                originLanguage.language = targetLanguage.language;
                targetLanguage.name = temp;
                targetLanguage.language = tempLan;
                originTv.setText(originLanguage.name);
                targetTv.setText(targetLanguage.name);
                break;
            }
            default: {
            }
        }
    }

    private PickImgAreaView cropView;
    TextView originTv;
    TextView targetTv;
    /**
     * The origin language is shown and can be swapped, but only targetLanguage is sent with the
     * translation requests.
     */
    SupportLanguage.Language originLanguage;
    SupportLanguage.Language targetLanguage;
}
