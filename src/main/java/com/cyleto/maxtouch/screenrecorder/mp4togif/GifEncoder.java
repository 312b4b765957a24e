/*
 * Turns a time span of a video into an animated GIF file. saveGif samples one frame every
 * 1000/videoFrameRate milliseconds from a MediaMetadataRetriever and feeds each frame to the
 * gifmaker encoder, which writes into an in-memory buffer. The whole buffer is then written to
 * gifOutPath in one go. Progress goes to the optional OnProgressListener for each frame added, and
 * the passed thread is polled between frames so that a cancel stops the loop.
 */
package com.cyleto.maxtouch.screenrecorder.mp4togif;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class GifEncoder {
    /**
     * Divisor for frame width and height; 1 keeps frames at source size.
     */
    private int sampleSize = 1;
    OnProgressListener listener = null;

    public GifEncoder() {
        sampleSize = 1;
    }

    /**
     * Releases the retriever on both success and failure, so callers must not use it afterwards.
     * Returns false on any exception, including a cancel.
     */
    final boolean saveGif(MediaMetadataRetriever retriever, long startMillSeconds,
                          long endMillSeconds, long videoFrameRate, String gifOutPath,
                          GifMakeTask.MakeGifThread mAsyncTask) {
        if (startMillSeconds < 0 || endMillSeconds <= 0 || videoFrameRate <= 0 ||
        endMillSeconds <= startMillSeconds)
            throw new IllegalArgumentException("startMillSecodes may < 0 or endMillSeconds or periodMillSeconds may <= 0, or endMillSeconds <= startMillSeconds");
        try {
            com.march.gifmaker.base.GifEncoder localAnimatedGifEncoder = new com.march.gifmaker.base.GifEncoder();
            ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
            localAnimatedGifEncoder.start(localByteArrayOutputStream);
            localAnimatedGifEncoder.setRepeat(0);
            localAnimatedGifEncoder.setQuality(5);
            localAnimatedGifEncoder.setFrameRate(videoFrameRate);
            // i is the current sample time in milliseconds.
            long i = startMillSeconds;
            String videoLengthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long videoLength = Long.parseLong(videoLengthStr);
            // Clamps the end so no frame is requested past the video's length.
            long maxLength = Math.min(videoLength, endMillSeconds);

            // Example: 10 fps gives 100 ms steps, so a span of 0..2000 ms yields totalFrames 20.
            long frameInterval = 1000 / videoFrameRate;
            long frameIndex = 0;
            long totalFrames = (maxLength - startMillSeconds)/frameInterval;
            while (i < maxLength){
                if (mAsyncTask.isInterrupted()){
                    throw new InterruptedException();
                }
                // getFrameAtTime takes microseconds, hence the factor 1000.
                Bitmap localBitmap = retriever
                        .getFrameAtTime(i * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
                if (localBitmap != null){
                    // Counts only frames actually retrieved, so the last reported value can stay
                    // below totalFrames.
                    frameIndex++;
                    // Option 2 tells ThumbnailUtils to recycle the input bitmap, so only the
                    // scaled copy needs recycling below.
                    Bitmap localBitmap1 = ThumbnailUtils.extractThumbnail(localBitmap,
                            localBitmap.getWidth() / sampleSize,
                            localBitmap.getHeight() / sampleSize,
                            2);
                    localAnimatedGifEncoder.addFrame(localBitmap1);
                    localBitmap1.recycle();
                    if (listener != null){
                        listener.onProgress((int)frameIndex, (int)totalFrames);
                    }
                }
                i += frameInterval;
            }
            retriever.release();
            // finish completes the encoder's output before the buffer is read.
            localAnimatedGifEncoder.finish();
            byte[] gifData = localByteArrayOutputStream.toByteArray();

            File localFile = new File(gifOutPath);
            // Creates missing parent directories before the output stream is opened.
            if (!localFile.getParentFile().exists())
                localFile.getParentFile().mkdirs();
            FileOutputStream localFileOutputStream = new FileOutputStream(localFile);
            try {
                localFileOutputStream.write(gifData);
                localFileOutputStream.flush();
            } finally {
                localFileOutputStream.close();
            }
            return localFile.exists();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
            System.gc();
        }
        return false;
    }

    public interface OnProgressListener{
        void onProgress(int current, int total);
    }
}
