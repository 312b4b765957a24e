/*
 * Stand-in for the video-edit module's converter (not served): runs a CropTask into the output
 * path on a worker thread and reports to the listener on the main thread.
 */
package videoedit;

import android.os.Handler;
import android.os.Looper;

public final class GifConverter {

    public static final class ConversionInput {
        final String outputPath;

        public ConversionInput(String outputPath) {
            this.outputPath = outputPath;
        }
    }

    public static void convert(final CropTask task, final ConversionInput input, final ConversionListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                try {
                    task.run(input.outputPath);
                    ok = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    ok = false;
                }
                final boolean success = ok;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            listener.onSuccess();
                        } else {
                            listener.onFailure();
                        }
                    }
                });
            }
        }, "crop-task").start();
    }
}
