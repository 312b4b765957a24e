package com.norlerex.bigbang.service;

import android.app.Application;
import android.graphics.*;
import android.media.*;
import android.os.Environment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class ProbeRecTmpTest {
    @Test
    public void probe() throws Exception {
        System.out.println("PROBE storage=" + Environment.getExternalStorageState() + " ext=" + Environment.getExternalStorageDirectory());
        ImageReader r = ImageReader.newInstance(100, 80, PixelFormat.RGBA_8888, 2);
        android.view.Surface s = r.getSurface();
        Canvas c = s.lockCanvas(null);
        c.drawColor(Color.RED);
        Paint p = new Paint(); p.setColor(Color.BLUE);
        c.drawRect(10, 10, 30, 30, p);
        s.unlockCanvasAndPost(c);
        ShadowLooper.idleMainLooper();
        Image img = r.acquireLatestImage();
        System.out.println("PROBE image=" + img);
        if (img != null) {
            Image.Plane pl = img.getPlanes()[0];
            System.out.println("PROBE w=" + img.getWidth() + " stride=" + pl.getRowStride() + " ps=" + pl.getPixelStride() + " buf=" + pl.getBuffer().remaining());
            java.nio.ByteBuffer b = pl.getBuffer();
            System.out.println("PROBE px0=" + b.get(0) + "," + b.get(1) + "," + b.get(2) + "," + b.get(3));
            int off = 15 * pl.getRowStride() + 15 * 4;
            System.out.println("PROBE px15=" + b.get(off) + "," + b.get(off+1) + "," + b.get(off+2) + "," + b.get(off+3));
        }
    }
}
