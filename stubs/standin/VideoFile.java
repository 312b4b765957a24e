/*
 * Stand-in for a recorded video file: what the device's encoder would write. Robolectric has no
 * video encoder or decoder, so recordings made under it are "video-ish" files: a header (width,
 * height, milliseconds per frame) and the frames' pixels, deflated. The recorder stand-in writes them,
 * videoedit.CropTask crops them, and the tests feed their frames to Robolectric's
 * MediaMetadataRetriever and MediaPlayer shadows.
 */
package standin;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public final class VideoFile {
    private static final String MAGIC = "VIDEOISH";

    public final int width;
    public final int height;
    public final int frameMs;
    public final List<Bitmap> frames;

    public VideoFile(int width, int height, int frameMs, List<Bitmap> frames) {
        this.width = width;
        this.height = height;
        this.frameMs = frameMs;
        this.frames = frames;
    }

    public int durationMs() {
        return frames.size() * frameMs;
    }

    public void write(File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new DeflaterOutputStream(new FileOutputStream(file))))) {
            out.writeBytes(MAGIC);
            out.writeInt(width);
            out.writeInt(height);
            out.writeInt(frameMs);
            out.writeInt(frames.size());
            int[] pixels = new int[width * height];
            ByteBuffer bytes = ByteBuffer.allocate(pixels.length * 4);
            for (Bitmap frame : frames) {
                frame.getPixels(pixels, 0, width, 0, 0, width, height);
                bytes.clear();
                bytes.asIntBuffer().put(pixels);
                out.write(bytes.array());
            }
        }
    }

    public static VideoFile read(File file) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new InflaterInputStream(new FileInputStream(file))))) {
            byte[] magic = new byte[MAGIC.length()];
            in.readFully(magic);
            if (!MAGIC.equals(new String(magic, "US-ASCII"))) {
                throw new IOException("not a recording: " + file);
            }
            int width = in.readInt();
            int height = in.readInt();
            int frameMs = in.readInt();
            int count = in.readInt();
            List<Bitmap> frames = new ArrayList<>();
            byte[] bytes = new byte[width * height * 4];
            int[] pixels = new int[width * height];
            for (int i = 0; i < count; i++) {
                in.readFully(bytes);
                ByteBuffer.wrap(bytes).asIntBuffer().get(pixels);
                frames.add(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888));
            }
            return new VideoFile(width, height, frameMs, frames);
        }
    }
}
