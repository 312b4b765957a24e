/*
 * Stand-in for the video-edit module's crop task (not served; a device one decodes, crops and
 * re-encodes with MediaCodec). This one crops every frame of a recording written by the recorder
 * stand-in (standin.VideoFile) to the region, given in screen pixels and scaled to the video's size.
 */
package videoedit;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import standin.VideoFile;

public class CropTask {
    private final String input;
    private final Rect region = new Rect();

    public CropTask(String input) {
        this.input = input;
    }

    public void setCropRegion(int width, int height, int x, int y) {
        region.set(x, y, x + width, y + height);
    }

    /** Writes the cropped video to output. */
    void run(String output) throws IOException {
        VideoFile video = VideoFile.read(new File(input));
        float scale = video.width / (float) Resources.getSystem().getDisplayMetrics().widthPixels;
        Rect r = new Rect(Math.round(region.left * scale), Math.round(region.top * scale),
                Math.round(region.right * scale), Math.round(region.bottom * scale));
        if (!r.intersect(0, 0, video.width, video.height) || r.isEmpty()) {
            throw new IOException("crop region outside the video");
        }
        // even sizes, as an H.264 encoder needs them
        r.right -= r.width() % 2;
        r.bottom -= r.height() % 2;
        List<Bitmap> frames = new ArrayList<>();
        for (Bitmap frame : video.frames) {
            frames.add(Bitmap.createBitmap(frame, r.left, r.top, r.width(), r.height()));
        }
        new VideoFile(r.width(), r.height(), video.frameMs, frames).write(new File(output));
    }
}
