package com.norlerex.bigbang.service;

import android.graphics.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import java.io.*;

@RunWith(RobolectricTestRunner.class)
public class ProbeRecTmpTest {
    @Test
    public void probe() throws Exception {
        for (int q : new int[]{10, 80}) {
            File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "x" + q);
            Bitmap b = Bitmap.createBitmap(320, 469, Bitmap.Config.ARGB_8888);
            try (FileOutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, q, o); }
            Bitmap d = BitmapFactory.decodeFile(f.getPath());
            System.err.println("RECDBG q" + q + " " + d.getWidth() + "x" + d.getHeight() + " len " + f.length());
            Bitmap m = com.xinlan.imageeditlibrary.BitmapMerger.merge(d, b);
            try (FileOutputStream o = new FileOutputStream(f)) { m.compress(Bitmap.CompressFormat.PNG, q, o); }
            d = BitmapFactory.decodeFile(f.getPath());
            System.err.println("RECDBG merged q" + q + " " + d.getWidth() + "x" + d.getHeight());
        }
    }
}
