/*
 * Lets the user put images together into an animated GIF. A grid lists the chosen images, a
 * preview plays them in a loop, and saving encodes them into a file in the app's Gif folder.
 * imageList holds the picked images followed by one empty placeholder item, so loops over real
 * images stop at size() - 1. The adapter, the playback handler and the save path all share that
 * list. Playback runs through handler message 1001, which re-posts itself every frameDelay
 * milliseconds while playing is true. Saving copies the real images, letterboxes each onto a black
 * frame in an AsyncTask and hands the frames to GifMaker, whose success callback either opens the
 * result screen or deletes the file after the user has exited.
 */
package com.cyleto.maxtouch.gif;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v7.widget.helper.ItemTouchHelper;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.cyleto.maxtouch.gif.adapter.ImagePickerAdapter;
import com.cyleto.maxtouch.gif.loader.ImageItem2;
import com.cyleto.maxtouch.gif.touch.GestureTouchListener;
import com.cyleto.maxtouch.gif.touch.SwipeDragCallback;
import com.cyleto.maxtouch.gif.util.BitmapLoader;
import com.cyleto.maxtouch.gif.util.GridSpacingDecoration;
import com.cyleto.maxtouch.gif.views.GifProgressDialog;
import com.cyleto.maxtouch.utils.AppUtils;
import com.cyleto.maxtouch.utils.DisplayUtils;
import com.cyleto.maxtouch.utils.ToastUtils;
import com.march.gifmaker.GifMaker;
import com.norlerex.bigbang.GifSaveResultActivity;
import com.zeroapp.maxtouch.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * SwipeDragCallback's ClearListener is answered by onItemClear, and the progress dialog's
 * ProgressActionListener is answered by onHidden and onCancel.
 */
public class ImageToGifActivity extends Activity implements View.OnClickListener, ImagePickerAdapter.PickerListener, SwipeDragCallback.ClearListener, GifProgressDialog.ProgressActionListener {

    /**
     * Set in onDestroy. The playback handler and the GIF success callback check it because their
     * messages and callbacks can still arrive after the activity is gone.
     */
    boolean destroyed;

    //list view
    RecyclerView imageRecyclerView;
    /**
     * Picked images in display order, followed by one empty placeholder item; the adapter,
     * playback and the GIF build all read this same list.
     */
    List<ImageItem2> imageList;
    private List<ImageItem2> resultList;
    ImagePickerAdapter imageAdapter;
    ItemTouchHelper itemTouchHelper;

    private View saveButton;
    private ImageView playIcon;

    //gif
    ImageView previewImage;
    private TextView intervalText;
    int frameWidth;
    int frameHeight;
    /**
     * Milliseconds between frames, used both for preview playback and as the GIF frame delay; the
     * plus and minus buttons move it in 100 ms steps between 100 and 2000.
     */
    private int frameDelay = 200;
    /**
     * Ever-increasing playback counter, taken modulo the real-image count to pick the frame and
     * reset to 0 whenever the list changes.
     */
    int cycleIndex;
    private boolean playing = false;
    /**
     * False until the first play tap, which alone runs the indicator slide-out animation and a 300
     * ms start delay.
     */
    private boolean started = false;

    private int currentIndex;

    //placeholders
    private View frame1;
    private View frame2;
    private View frame3;

    /**
     * Message 1001 shows the next preview frame and message 1002 moves the indicator back; both
     * are ignored once destroyed is set.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    if (!destroyed) {
                        if (playing) {
                            // A size of 2 or less means at most one real image. It is shown once and
                            // nothing is re-posted, so the loop ends.
                            if (imageList.size() <= 2) {
                                //only one image left, show it
                                currentIndex = 0;
                                Bitmap bitmap = BitmapLoader.decodeBitmap(imageList.get(currentIndex).path, frameWidth, frameHeight);
                                bitmap = centerOnCanvas(bitmap);

                                previewImage.setImageBitmap(bitmap);
                            } else {
                                //cycle through the images, skipping the last placeholder
                                new StringBuilder().append("----").append(imageList.size()).append("-----").append(cycleIndex);

                                // With three images the list size is 4, so cycleIndex values 0, 1,
                                // 2, 3 select indexes 0, 1, 2, 0.
                                currentIndex = cycleIndex % (imageList.size() - 1);

                                cycleIndex++;
                                Bitmap bitmap = BitmapLoader.decodeBitmap(imageList.get(currentIndex).path, frameWidth, frameHeight);
                                bitmap = centerOnCanvas(bitmap);
                                //show image
                                previewImage.setImageBitmap(bitmap);
                                //cycle
                                handler.sendEmptyMessageDelayed(1001, frameDelay);
                            }
                        }
                    }

                    break;
                case 1002:
                    if (!destroyed) {
                        // Undoes the 50 px leftward shift made when playback first starts, with
                        // zero duration because the view has already faded to alpha 0.
                        indicatorView.animate().translationXBy(50).setDuration(0).start();
                    }
                    break;
            }
        }

    };

    private int dragPosition = -1;
    private String imagePath;
    private ImageView backgroundImage;
    private View indicatorView;

    String gifPath = null;

    /**
     * Set when the progress dialog is hidden rather than cancelled, so the build's success
     * callback still opens the result screen.
     */
    boolean cancelled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_to_gif);

        imageRecyclerView = (RecyclerView) findViewById(R.id.image_picker_rv);
        saveButton = findViewById(R.id.save_fl);

        //init the preview
        previewImage = (ImageView) findViewById(R.id.img_gif);

        saveButton.setOnClickListener(this);
        playIcon = (ImageView) findViewById(R.id.play_img);

        //init the background
        backgroundImage = (ImageView) findViewById(R.id.bg_img);

        findViewById(R.id.play_fl).setOnClickListener(this);
        findViewById(R.id.add_time_tv).setOnClickListener(this);
        findViewById(R.id.dec_time_tv).setOnClickListener(this);
        findViewById(R.id.back_fl).setOnClickListener(this);
        intervalText = (TextView) findViewById(R.id.time_interval_tv);

        frame1 = findViewById(R.id.img1);
        frame2 = findViewById(R.id.img2);
        frame3 = findViewById(R.id.img3);

        imageList = new ArrayList<>();
        // Output folder for built GIFs, under the app directory.
        gifDir = AppUtils.appDir + File.separator + "Gif/";
        imagePath = getIntent().getStringExtra("imagePath");
        if (!TextUtils.isEmpty(imagePath)) {
            ImageItem2 imageItem = new ImageItem2();
            imageItem.path = imagePath;
            imageList.add(imageItem);


            try {
                // The launching image is decoded, re-encoded as PNG bytes and handed to Glide,
                // which blurs it into the background view; a missing file leaves the background
                // unset.
                FileInputStream fin = new FileInputStream(imagePath);
                Bitmap bmp = BitmapFactory.decodeStream(fin);
                try {
                    fin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                DrawableTypeRequest<byte[]> builder = Glide.with(ImageToGifActivity.this).from(byte[].class);
                String key = UUID.randomUUID().toString();
                //unique signature so a cached result is never reused
                DrawableRequestBuilder<byte[]> builder1 = builder.signature(new StringSignature(key));
                //skip the disk cache
                DrawableRequestBuilder<byte[]> builder2 = builder1.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true);
                DrawableRequestBuilder<byte[]> builder3 = builder2.load(byteArray);
                builder3.bitmapTransform(new BlurTransformation(ImageToGifActivity.this)).into(backgroundImage);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        }


        //placeholder is the last one

        ImageItem2 placeholder2 = new ImageItem2();
        // Appended after any launching image so the placeholder ends up last.
        imageList.add(placeholder2);

        imageAdapter = new ImagePickerAdapter(imageList);
        imageRecyclerView.setHasFixedSize(true);
        imageRecyclerView.setAdapter(imageAdapter);


        imageAdapter.addClickListener = this;
        imageAdapter.listener = this;


        imageRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));


        // Item spacing of 9 dp for the four-column grid.
        int leftRight = DisplayUtils.dpToPx(this, 12 - 3);
        imageRecyclerView.addItemDecoration(new GridSpacingDecoration(leftRight));

        SwipeDragCallback callback = new SwipeDragCallback(imageAdapter);
        callback.listener = this;
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(imageRecyclerView);

        imageRecyclerView.addOnItemTouchListener(new GestureTouchListener(imageRecyclerView) {

                                @Override
                                public void onItemLongPress(RecyclerView.ViewHolder vh) {
                                    // The last position is the placeholder, so it can never be
                                    // dragged.
                                    if (vh.getAdapterPosition() != imageList.size() - 1) {

                                        //start dragging the pressed item
                                        itemTouchHelper.startDrag(vh);

                                        Vibrator vib = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
                                        vib.vibrate(70);
                                    }
                                }

                                @Override
                                public void onItemClick(RecyclerView.ViewHolder vh) {
                                    // With at most one real image, taps neither mark nor remove
                                    // anything.
                                    if (imageList.size() <= 2) {
                                        cycleIndex = 0;
                                    } else {
                                        if (vh.getAdapterPosition() != imageList.size() - 1) {

                                            // Two taps delete an image: if the tapped item already
                                            // carries showDelete, it is removed, the grid and
                                            // placeholders refresh, the new first image is shown
                                            // and playback counting restarts.
                                            for (int i = 0; i < imageList.size() - 1; i++) {
                                                ImageItem2 item = imageList.get(i);
                                                if (i == vh.getAdapterPosition()) {
                                                    //remove
                                                    if (item.showDelete) {
                                                        imageList.remove(i);
                                                        imageAdapter.notifyDataSetChanged();
                                                        updatePlaceholders();

                                                        Bitmap bitmap = BitmapLoader.decodeBitmap(imageList.get(0).path, frameWidth, frameHeight);
                                                        bitmap = centerOnCanvas(bitmap);
                                                        previewImage.setImageBitmap(bitmap);

                                                        cycleIndex = 0;
                                                        return;
                                                    }
                                                }
                                            }
                                        }

                                        //show the remove button
                                        if (vh.getAdapterPosition() != imageList.size() - 1) {
                                            // Only the tapped item keeps showDelete, so tapping
                                            // another image moves the delete mark to it.
                                            for (int i = 0; i < imageList.size() - 1; i++) {
                                                ImageItem2 item = imageList.get(i);
                                                if (i == vh.getAdapterPosition()) {
                                                    item.showDelete = true;
                                                } else {
                                                    item.showDelete = false;
                                                }
                                            }
                                            imageAdapter.notifyDataSetChanged();
                                        }

                                        updatePlaceholders();
                                    }
                                }
                            }
        );

        // Preview and GIF frame size, 216 by 360 dp converted to pixels; centerOnCanvas makes
        // every frame exactly this size.
        frameHeight = DisplayUtils.dpToPx(this, 360);
        frameWidth = DisplayUtils.dpToPx(this, 216);
        imageAdapter.notifyDataSetChanged();


        // currentIndex starts at 0, so the first item is shown before playback begins.
        Bitmap bitmap = BitmapLoader.decodeBitmap(imageList.get(currentIndex).path, frameWidth, frameHeight);
        bitmap = centerOnCanvas(bitmap);

        //show image
        previewImage.setImageBitmap(bitmap);

        //update placeholder
        updatePlaceholders();
        frame1.setVisibility(View.GONE);
        // Looked up here because the play tap and message 1002 both animate it.
        indicatorView = findViewById(R.id.indicator_fl);


    }

    /**
     * Handed to GifMaker for its encoding work.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();
    private String gifDir;
    /**
     * Snapshot of the real images taken when saving starts; the background task reads it instead
     * of the live imageList.
     */
    private List<ImageItem2> pendingImages;

    /**
     * Starts a build only when at least one real image exists; gifPath is cleared first so an
     * earlier path cannot be sent as the result.
     */
    private void startGifTask() {

        gifPath = null;
        pendingImages = new ArrayList<>();
        for (int i = 0; i < imageList.size() - 1; i++) {
            pendingImages.add(imageList.get(i));
        }

        if (pendingImages.size() > 0) {
            //in background to process the images
            new GifBuildTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
    }

    /**
     * Decodes every pending image off the main thread and, after the last one, starts GifMaker on
     * the collected frames.
     */
    final class GifBuildTask extends AsyncTask<Void, Void, Void> {

        final List<Bitmap> frames = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... params) {
            //process the corrected images

            for (int i = 0; i < pendingImages.size(); i++) {
                ImageItem2 item = pendingImages.get(i);
                //decode item, add a frame

                Bitmap bitmap = BitmapLoader.decodeBitmap(item.path, frameWidth, frameHeight);
                //center bitmap on canvas
                bitmap = centerOnCanvas(bitmap);
                frames.add(bitmap);

                // True only on the last iteration, so GifMaker starts once with all frames in
                // order.
                if (frames.size() == pendingImages.size()) {
                    // Named by the current time in milliseconds plus .gif, inside gifDir.
                    final String saveFileName = System.currentTimeMillis() + ".gif";
                    final String targetFile = new File(gifDir, saveFileName).getAbsolutePath();
                    new GifMaker(frameDelay, executor).makeGifInThread(frames, targetFile, new GifMaker.OnGifMakerListener() {
                        @Override
                        public void onMakeGifSucceed(String outPath) {
                            // Only a live activity records and shows the result; if the user
                            // exited through onCancel, the finished file is deleted instead.
                            if (!isFinishing() && !(destroyed)) {
                                gifPath = targetFile;

                                if (progressDialog != null && progressDialog.isShowing()) {
                                    // Jumps the bar to the full image count before closing the
                                    // dialog.
                                    progressDialog.updateProgress(imageList.size() - 1);
                                    progressDialog.dismiss();
                                    sendResultBroadcast();
                                }

                                // The dialog was hidden, so the branch above did not run; the
                                // result screen is opened here instead.
                                if (cancelled) {
                                    sendResultBroadcast();
                                }

                                previewImage.setImageDrawable(null);
                            } else if (exitRequested) {
                                new File(targetFile).delete();
                            }
                        }

                        @Override
                        public void onMakeGifProgress(int progress) {
                            // Progress reaches the dialog only while it is visible, so updates
                            // after onHidden are dropped.
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.updateProgress(progress);
                            }
                        }
                    });
                }

            }
            return null;
        }
    }

    /**
     * Lists of size 2 or 3, that is one or two real images, show one or two placeholder frames;
     * every other size, including a list holding only the placeholder, shows all three.
     */
    void updatePlaceholders() {
        if (imageList.size() == 2) {
            frame1.setVisibility(View.VISIBLE);
            frame2.setVisibility(View.GONE);
            frame3.setVisibility(View.GONE);
        } else if (imageList.size() == 3) {
            frame1.setVisibility(View.VISIBLE);
            frame2.setVisibility(View.VISIBLE);
            frame3.setVisibility(View.GONE);
        } else {
            frame1.setVisibility(View.VISIBLE);
            frame2.setVisibility(View.VISIBLE);
            frame3.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Draws the bitmap centred on a black frameWidth by frameHeight RGB_565 canvas, and offsets go
     * negative for larger bitmaps, cropping them evenly. For example, a 400 px wide bitmap on a
     * 648 px frame is drawn at x = 324 - 200 = 124.
     */
    public Bitmap centerOnCanvas(Bitmap bitmap) {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        Bitmap bmp = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.RGB_565);
        bmp.eraseColor(Color.BLACK);
        // 使用背景Bitmap生成Canvas
        Canvas canvas = new Canvas(bmp);
        canvas.drawBitmap(bitmap, frameWidth / 2 - bitmap.getWidth() / 2, frameHeight / 2 - bitmap.getHeight() / 2, paint);
        return bmp;
    }

    @Override
    public void onItemClear() {
        cycleIndex = 0;
        Bitmap bitmap = BitmapLoader.decodeBitmap(imageList.get(0).path, frameWidth, frameHeight);
        bitmap = centerOnCanvas(bitmap);

        //show image
        previewImage.setImageBitmap(bitmap);
    }

    GifProgressDialog progressDialog;

    @Override
    public void onHidden() {

        cancelled = true;
        progressDialog.dismiss();
    }

    @Override
    public void onCancel() {

        exitRequested = true;
        progressDialog.dismiss();
        finish();
    }

    public void sendResultBroadcast() {
        // Does nothing until the build has produced a file. Otherwise it broadcasts the path under
        // "to_gif_result", opens the GIF result screen and closes the activity.
        if (gifPath != null) {
            Intent intent = new Intent();
            intent.setAction("to_gif_result");
            intent.putExtra("gifPath", gifPath);
            sendBroadcast(intent);
            startActivity(new Intent(this, GifSaveResultActivity.class).putExtra("gifPath", gifPath));
            finish();
            this.overridePendingTransition(-1,-1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles only a picker launched with request 2001 that returned result 2002.
        if (resultCode == 2002 && requestCode == 2001) {

            // The returned list gets its own placeholder and the old one is removed, so appending
            // leaves exactly one placeholder at the end.
            resultList = (List<ImageItem2>) data.getSerializableExtra("result_img_list");

            //add the placeholder back
            resultList.add(new ImageItem2());

            imageList.remove(imageList.size() - 1);
            imageList.addAll(resultList);
            // Brings back the indicator that was faded out when playback first started.
            indicatorView.animate().alpha(1).setDuration(0).start();

            updatePlaceholders();
            imageAdapter.notifyDataSetChanged();

            cycleIndex = 0;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Pauses playback and opens the image picker, whose result comes back in
            // onActivityResult under request 2001.
            case R.id.add_img_rl:
                playing = false;
                playIcon.setVisibility(View.VISIBLE);
                started = false;
                Intent intent = new Intent(ImageToGifActivity.this, ImagePickerActivity.class);
                startActivityForResult(intent, 2001);


                break;

            case R.id.play_fl:
                playing = !playing;
                if (playing) {
                    // Clears any queued frame so that a quick pause and resume cannot run two
                    // loops at once.
                    handler.removeMessages(1001);
                    if (started) {
                        handler.sendEmptyMessage(1001);
                    } else {
                        //delay the start
                        handler.sendEmptyMessageDelayed(1001, 300);
                        // The indicator slides 50 px left and fades during the 300 ms delay, and
                        // message 1002 shifts it back 100 ms later.
                        indicatorView.animate().translationXBy(-50).alpha(0).setDuration(300).start();
                        handler.sendEmptyMessageDelayed(1002, 400);
                    }

                    //hide play
                    playIcon.setVisibility(View.GONE);
                    started = true;
                } else {
                    playIcon.setVisibility(View.VISIBLE);
                }

                break;
            case R.id.save_fl:

                // The count includes the placeholder, so at most 49 images can be saved.
                if(imageList.size()>50){
                    ToastUtils.showToast(getString(R.string.picker_less));
                    return;
                }
                // saving stops onDestroy from deleting the output, and the save button is disabled
                // so a second build cannot start.
                saving = true;
                saveButton.setClickable(false);
                startGifTask();
                // The dialog's total is the real-image count, matching the final updateProgress
                // call in the success callback.
                progressDialog = new GifProgressDialog(this, imageList.size() - 1);
                progressDialog.listener = this;
                progressDialog.show();
                break;
            case R.id.add_time_tv:
                // Raised only below 2000, so the maximum is 2000 ms; the label shows seconds with
                // one decimal, so 300 ms becomes 0.3s.
                if (frameDelay < 2000) {
                    frameDelay += 100;
                    DecimalFormat decimalFormat = new DecimalFormat("0.0");
                    String delay = decimalFormat.format(0.001f * frameDelay);
                    intervalText.setText(delay + "s");
                }

                break;
            case R.id.dec_time_tv:
                // Lowered only above 100, so the minimum is 100 ms.
                if (frameDelay > 100) {
                    frameDelay -= 100;
                    DecimalFormat decimalFormat = new DecimalFormat("0.0");
                    String delay = decimalFormat.format(0.001f * frameDelay);
                    intervalText.setText(delay + "s");
                }

                break;

            case R.id.back_fl:

                finish();
                break;

        }

    }

    /**
     * Set once a save starts; onDestroy keeps the file at gifPath only when this is true.
     */
    private boolean saving;

    @Override
    protected void onDestroy() {
        //if not saved, delete the generated file
        if (!saving && !TextUtils.isEmpty(gifPath)) {
            File file = new File(gifPath);
            if (file.exists()) {
                file.delete();
            }
        }

        // From here on, queued handler messages and the GIF callback leave the views alone.
        destroyed = true;
        super.onDestroy();
    }

    /**
     * Set by onCancel; tells the GIF success callback to delete the file it just wrote when the
     * activity is already gone.
     */
    boolean exitRequested = false;
}
