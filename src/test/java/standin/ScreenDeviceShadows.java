package standin;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.view.Surface;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;

/**
 * Binds the screen stand-in (stubs/standin/ScreenDevice) to Robolectric, which has no screen
 * frames for a projection, no image planes and no recorder output: use with
 * {@code @Config(shadows = {ScreenDeviceShadows.Projection.class, ScreenDeviceShadows.Planes.class,
 * ScreenDeviceShadows.Recorder.class})}.
 */
public final class ScreenDeviceShadows {

    public static final Class<?>[] ALL = {Projection.class, Planes.class, Recorder.class};

    @Implements(MediaProjection.class)
    public static class Projection {
        @Implementation
        protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                                                      Surface surface, VirtualDisplay.Callback callback, Handler handler) {
            DisplayManager dm = RuntimeEnvironment.getApplication().getSystemService(DisplayManager.class);
            VirtualDisplay display = dm.createVirtualDisplay(name, width, height, dpi, surface, 0);
            ScreenDevice.displayCreated(surface, width, height);
            return display;
        }
    }

    /** The image's pixels are the screen stand-in's frame. */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class Planes extends ShadowImageReader.ShadowSurfaceImage {
        @RealObject
        Object image;

        @Implementation
        protected Object nativeCreatePlanes(int numPlanes, int format, long usage) throws Exception {
            android.graphics.Bitmap frame = ScreenDevice.frame();
            ByteBuffer buffer = ByteBuffer.allocateDirect(frame.getByteCount());
            frame.copyPixelsToBuffer(buffer);
            buffer.rewind();
            Class<?> planeClass = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
            Constructor<?> ctor = planeClass.getDeclaredConstructor(image.getClass(), int.class, int.class, ByteBuffer.class);
            ctor.setAccessible(true);
            Object planes = Array.newInstance(planeClass, 1);
            Array.set(planes, 0, ctor.newInstance(image, frame.getWidth() * 4, 4, buffer));
            return planes;
        }
    }

    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        private String path;
        private int width;
        private int height;

        @Override
        @Implementation
        protected void setOutputFile(String path) {
            super.setOutputFile(path);
            this.path = path;
        }

        @Override
        @Implementation
        protected void setVideoSize(int width, int height) {
            super.setVideoSize(width, height);
            this.width = width;
            this.height = height;
        }

        @Override
        @Implementation
        protected void start() {
            super.start();
            ScreenDevice.recorderStart(path, width, height);
        }

        @Implementation
        protected void pause() {
            ScreenDevice.recorderPause();
        }

        @Implementation
        protected void resume() {
            ScreenDevice.recorderResume();
        }

        @Override
        @Implementation
        protected void stop() {
            super.stop();
            ScreenDevice.recorderStop();
        }
    }

    /** Lets Robolectric's retriever and player play a recording of the stand-in. */
    public static VideoFile play(String path) throws Exception {
        VideoFile video = VideoFile.read(new File(path));
        DataSource source = DataSource.toDataSource(path);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(video.durationMs()));
        for (int ms = 0; ms < video.durationMs(); ms++) {
            ShadowMediaMetadataRetriever.addFrame(source, ms * 1000L, video.frames.get(ms / video.frameMs));
        }
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(video.durationMs(), 0));
        return video;
    }
}
