/*
 * Sends a bitmap to the Cloud Vision API for document text detection on a background `AsyncTask`
 * and hands the batch response to `listener`. The outer `activity` field must be set before a task
 * runs, because each request reads its package name and certificate hash from it. A failed call
 * yields null and leads to `onFailure`. Nothing is delivered if the activity is gone or finishing.
 */
package com.cyleto.maxtouch.translate;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.vision.v1.Vision;
import com.google.api.services.vision.v1.VisionRequest;
import com.google.api.services.vision.v1.VisionRequestInitializer;
import com.google.api.services.vision.v1.model.AnnotateImageRequest;
import com.google.api.services.vision.v1.model.BatchAnnotateImagesRequest;
import com.google.api.services.vision.v1.model.BatchAnnotateImagesResponse;
import com.google.api.services.vision.v1.model.Feature;
import com.google.api.services.vision.v1.model.Image;
import com.google.common.io.BaseEncoding;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public final class VisionRequestHelper {
    interface VisionCallback {
        void onFailure();

        void onResponse(BatchAnnotateImagesResponse response);
    }

    private static final String logTag;
    VisionCallback listener;
    SelectPartImgActivity activity;

    static {
        logTag = SelectPartImgActivity.class.getSimpleName() + "img_test";
    }

    /**
     * Returns the lowercase hex SHA-1 of the package's first signing certificate. It returns null
     * if the package is not found, has no signatures, or SHA-1 is unavailable. The flag 64 is
     * `PackageManager.GET_SIGNATURES`, which fills `packageInfo.signatures`.
     */
    public static String getAppSignatureHash(final PackageManager packageManager, final String packageName) {
        String signatureHash = null;
        try {
            final PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 64);
            if (packageInfo != null && packageInfo.signatures != null && packageInfo.signatures.length != 0
                    && packageInfo.signatures[0] != null) {
                signatureHash = computeSha1Hash(packageInfo.signatures[0]);
            }
        } catch (PackageManager.NameNotFoundException ex) {
        }
        return signatureHash;
    }

    /**
     * The 20-byte SHA-1 digest becomes a 40-character lowercase hex string.
     */
    private static String computeSha1Hash(final Signature signature) {
        byte[] digest;
        final byte[] byteArray = signature.toByteArray();
        try {
            digest = MessageDigest.getInstance("SHA1").digest(byteArray);
            return BaseEncoding.base16().lowerCase().encode(digest);
        } catch (NoSuchAlgorithmException ex) {
            return null;
        }
    }

    /**
     * A raw `AsyncTask` works with plain `Object`s, so `onPostExecute` must cast its result back
     * to `BatchAnnotateImagesResponse`.
     */
    public final class DetectTextTask extends AsyncTask {
        /**
         * A weak reference lets the activity be collected while the request is running.
         * `onPostExecute` checks for that case.
         */
        private final WeakReference<SelectPartImgActivity> activityRef;
        private Bitmap bitmap;

        DetectTextTask(final SelectPartImgActivity referent, final Bitmap bitmap) {
            super();
            this.activityRef = new WeakReference<SelectPartImgActivity>(referent);
            this.bitmap = bitmap;
        }

        /**
         * Runs on the background thread and blocks until the HTTP call finishes. Every failure is
         * turned into a null return rather than an exception.
         */
        private BatchAnnotateImagesResponse callVisionApi() {
            try {
                final HttpTransport transport = AndroidHttp.newCompatibleTransport();
                final JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
                // Adds the app's package name and signing certificate hash to each request
                final VisionRequestInitializer requestInitializer = new VisionRequestInitializer("YOUR_API_KEY") {
                    @Override
                    protected final void initializeVisionRequest(final VisionRequest<?> request) throws IOException {
                        super.initializeVisionRequest(request);
                        final String packageName = VisionRequestHelper.this.activity.getPackageName();
                        request.getRequestHeaders().set("X-Android-Package", packageName);
                        // This uses the outer `activity` field, not the task's weak reference, so
                        // that field must be non-null whenever a request is sent.
                        final String appSignatureHash = getAppSignatureHash(VisionRequestHelper.this.activity.getPackageManager(), packageName);
                        request.getRequestHeaders().set("X-Android-Cert", appSignatureHash);
                    }
                };
                // No `HttpRequestInitializer` is passed. All per-request setup comes from the
                // `VisionRequestInitializer` set on the next line.
                final Vision.Builder builder = new Vision.Builder(transport, jsonFactory, null);
                builder.setVisionRequestInitializer(requestInitializer);
                final Vision vision = builder.build();
                final BatchAnnotateImagesRequest batchAnnotateImagesRequest = new BatchAnnotateImagesRequest();
                // The batch holds exactly one image request, built in the instance initializer of
                // an anonymous `ArrayList`.
                batchAnnotateImagesRequest.setRequests(new ArrayList<AnnotateImageRequest>() {
                    {
                        final AnnotateImageRequest annotateImageRequest = new AnnotateImageRequest();
                        final Image image = new Image();
                        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        // JPEG quality 40 out of 100 keeps the upload smaller than higher quality
                        // settings would.
                        DetectTextTask.this.bitmap.compress(Bitmap.CompressFormat.JPEG, 40, byteArrayOutputStream);
                        // `encodeContent` stores the compressed bytes as base64 in the image's
                        // content field.
                        image.encodeContent(byteArrayOutputStream.toByteArray());
                        annotateImageRequest.setImage(image);
                        annotateImageRequest.setFeatures(new ArrayList<Feature>() {
                            {
                                final Feature feature = new Feature();
                                // `DOCUMENT_TEXT_DETECTION` is Vision's OCR mode for dense text,
                                // and it returns full-text annotations with page structure.
                                feature.setType("DOCUMENT_TEXT_DETECTION");
                                this.add(feature);
                            }
                        });
                        this.add(annotateImageRequest);
                    }
                });
                final Vision.Images.Annotate annotateRequest = vision.images().annotate(batchAnnotateImagesRequest);
                // The request body is sent uncompressed.
                annotateRequest.setDisableGZipContent(true);
                String requestTag = VisionRequestHelper.logTag;
                final BatchAnnotateImagesResponse batchAnnotateImagesResponse = annotateRequest.execute();
                String responseTag = VisionRequestHelper.logTag;
                return batchAnnotateImagesResponse;
            } catch (GoogleJsonResponseException ex) {
                String tag = VisionRequestHelper.logTag;
                new StringBuilder("failed to make API request because ").append(ex.getDetails());
                return null;
            } catch (IOException ex2) {
                String tag = VisionRequestHelper.logTag;
                new StringBuilder("failed to make API request because of other IOException ").append(ex2.getMessage());
                return null;
            }
        }

        @Override
        protected final Object doInBackground(final Object[] p0) {
            // The execute arguments are ignored, because the bitmap comes from the constructor.
            return this.callVisionApi();
        }

        @Override
        protected final void onPostExecute(final Object o) {
            final BatchAnnotateImagesResponse batchAnnotateImagesResponse = (BatchAnnotateImagesResponse) o;
            final SelectPartImgActivity selectPartImgActivity = this.activityRef.get();
            // If the activity was collected, is finishing, or is destroyed, the result is dropped
            // and no callback fires.
            if (selectPartImgActivity != null && !selectPartImgActivity.isFinishing() && !selectPartImgActivity.isDestroyed()) {
                // A null result means `callVisionApi` caught an error.
                if (batchAnnotateImagesResponse == null) {
                    String tag = VisionRequestHelper.logTag;
                    if (VisionRequestHelper.this.listener != null) {
                        VisionRequestHelper.this.listener.onFailure();
                    }
                } else {
                    if (VisionRequestHelper.this.listener != null) {
                        VisionRequestHelper.this.listener.onResponse(batchAnnotateImagesResponse);
                    }
                }
            }
        }
    }
}
