package com.cyleto.maxtouch.view;

import java.io.File;

/**
 * Passes the downloaded file's absolute path to TouchFloatView.loadDownloadedFile. Progress only
 * goes to the superclass.
 */
final class ImageDownloadCallback extends com.c.a.c.c_2 {
    final TouchFloatView owner;

    ImageDownloadCallback(TouchFloatView touchFloatView, String fileUrl, String localUrl) {
        super(fileUrl, localUrl);
        owner = touchFloatView;
    }

    @Override
    public void a(com.c.a.j.c_2 progress) {
        super.a(progress);
    }

    @Override
    public void b(com.c.a.j.d<File> fileResponse) {
        File file = fileResponse.a;
        TouchFloatView.loadDownloadedFile(owner, file.getAbsolutePath());
    }
}
