/*
 * FileCallback that downloads a file to a local path and hands the result to the owning
 * TouchFloatView.
 */
package com.cyleto.maxtouch.view;

import java.io.File;

/**
 * Passes the downloaded file's absolute path to owner.onImageDownloaded. Progress only
 * goes to the superclass.
 */
final class ImageDownloadCallback extends com.net.http.callback.FileCallback {
    final TouchFloatView owner;

    ImageDownloadCallback(TouchFloatView touchFloatView, String fileUrl, String localUrl) {
        // fileUrl and localUrl go to FileCallback unchanged, in that order.
        super(fileUrl, localUrl);
        owner = touchFloatView;
    }

    @Override
    public void downloadProgress(com.net.http.model.Progress progress) {
        super.downloadProgress(progress);
    }

    @Override
    public void onSuccess(com.net.http.model.Response<File> fileResponse) {
        // The response body is the saved File.
        File file = fileResponse.body();
        owner.onImageDownloaded(file.getAbsolutePath());
    }
}
