package com.cyleto.maxtouch.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.cyleto.maxtouch.activity.AboutActivity;
import com.norlerex.bigbang.GifSaveResultActivity;
import com.zeroapp.maxtouch.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;

import standin.MediaStoreStandIn;

@RunWith(RobolectricTestRunner.class)
public class ImageToGifActivityTest {

    static final int[] COLOURS = {0xffff0000, 0xff00ff00, 0xff0000ff};

    @Before
    public void insertImagesInMediaStore() throws Exception {
        insertImages();
    }

    /** Three red, green and blue images (oldest first) in MediaStore, storage permission granted. */
    static void insertImages() throws Exception {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        for (int i = 0; i < COLOURS.length; i++) {
            BufferedImage image = new BufferedImage(40, 60, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 60; y++) {
                for (int x = 0; x < 40; x++) {
                    image.setRGB(x, y, COLOURS[i]);
                }
            }
            File file = new File(dir, "img" + i + ".png");
            ImageIO.write(image, "png", file);
            ContentValues values = new ContentValues();
            values.put("_data", file.getAbsolutePath());
            values.put("_display_name", file.getName());
            values.put("date_added", 1500000000L + i * 2 * 86400L);
            values.put("mime_type", "image/png");
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
    }

    /** Runs the picker the intent starts, taps the given positions of its grid, and returns its result. */
    static ShadowActivity pick(Intent pickerIntent, int... picks) throws InterruptedException {
        ImagePickerActivity picker = openPicker(pickerIntent);
        tap(picker, picks);
        picker.findViewById(R.id.picker_ok).performClick();
        return shadowOf(picker);
    }

    static ImagePickerActivity openPicker(Intent pickerIntent) throws InterruptedException {
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, pickerIntent).setup().get();
        runMainUntil(() -> !picker.images.isEmpty());
        assertEquals(COLOURS.length, picker.images.size());
        return picker;
    }

    /** Runs what the app's background work posts to the main looper, as it comes, until done holds. */
    static void runMainUntil(BooleanSupplier done) {
        long end = System.nanoTime() + TimeUnit.MINUTES.toNanos(1);
        while (!done.getAsBoolean()) {
            assertTrue("not done within a minute", System.nanoTime() < end);
            ((ShadowPausedLooper) Shadow.extract(Looper.getMainLooper())).poll(1000);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Taps images of the grid, by their place in the picker's list (by date, newest first). */
    static void tap(ImagePickerActivity picker, int... picks) {
        GridView grid = picker.findViewById(R.id.stickygridheadersGridView);
        for (int pick : picks) {
            grid.performItemClick(null, gridPosition(grid, pick), 0);
        }
    }

    /** The grid position of the adapter's item, past the header rows. */
    private static int gridPosition(GridView grid, int item) {
        for (int p = 0; p < grid.getAdapter().getCount(); p++) {
            if (grid.getAdapter().getItem(p) == ((ImagePickerActivity) grid.getContext()).images.get(item)) {
                return p;
            }
        }
        throw new AssertionError("not in the grid: " + item);
    }

    @Test
    public void threePickedImagesReorderedAreSavedAsAGifInTheNewOrderAndDelay() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.gif_ll).performClick();
        Intent open = shadowOf(about).getNextStartedActivity();
        ImageToGifActivity activity = Robolectric.buildActivity(ImageToGifActivity.class, open).setup().get();
        RecyclerView frames = activity.findViewById(R.id.image_picker_rv);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        frames.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.add_img_rl).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2001, request.requestCode);

        // images 0, 1, 2 are red, green, blue; picked in that order
        ShadowActivity picker = pick(request.intent, 2, 1, 0);
        assertEquals(2002, picker.getResultCode());
        shadowOf(activity).receiveResult(request.intent, picker.getResultCode(), picker.getResultIntent());
        assertEquals(4, activity.imageList.size());

        // drag the first frame to the third place: red, green, blue becomes green, blue, red
        activity.imageAdapter.onItemMove(0, 2);
        activity.findViewById(R.id.add_time_tv).performClick();
        activity.findViewById(R.id.add_time_tv).performClick();
        activity.findViewById(R.id.save_fl).performClick();

        runMainUntil(activity::isFinishing);
        // the maker closes on the GIF result screen
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(GifSaveResultActivity.class.getName(), shown.getComponent().getClassName());
        String gifPath = shown.getStringExtra("gifPath");
        assertNotNull(gifPath);

        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(ImageIO.createImageInputStream(new File(gifPath)));
        assertEquals(3, reader.getNumImages(true));
        int[] expected = {COLOURS[1], COLOURS[2], COLOURS[0]};
        for (int f = 0; f < 3; f++) {
            BufferedImage frame = reader.read(f);
            assertEquals(expected[f], frame.getRGB(frame.getWidth() / 2, frame.getHeight() / 2));
            IIOMetadataNode root = (IIOMetadataNode) reader.getImageMetadata(f).getAsTree("javax_imageio_gif_image_1.0");
            IIOMetadataNode control = (IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0);
            assertEquals("40", control.getAttribute("delayTime"));
        }
    }

    @Test
    public void jumpToGifBroadcastOpensTheMakerWithThatImageFirst() {
        String path = new File(Environment.getExternalStorageDirectory(), "DCIM/img1.png").getAbsolutePath();
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("jump_to_gif").putExtra("imagePath", path).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(app).getNextStartedActivity();
        ImageToGifActivity activity = Robolectric.buildActivity(ImageToGifActivity.class, open).setup().get();
        assertEquals(2, activity.imageList.size());
        assertEquals(path, activity.imageList.get(0).path);
    }

    @Test
    public void playingWithNoFramesShowsTheEmptyFrameOnce() {
        ImageToGifActivity activity = Robolectric.buildActivity(ImageToGifActivity.class).setup().get();
        activity.findViewById(R.id.play_fl).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(0, activity.cycleIndex);
        assertNotNull(activity.previewImage.getDrawable());
    }
}
