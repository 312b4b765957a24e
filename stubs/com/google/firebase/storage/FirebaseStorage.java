/*
 * Stand-in for Firebase Storage (a Google service that can't be had here): a bucket named by its
 * gs:// URL whose references only carry their path; nothing is uploaded.
 */
package com.google.firebase.storage;

public class FirebaseStorage {
    private final String bucketUrl;

    private FirebaseStorage(String bucketUrl) {
        this.bucketUrl = bucketUrl;
    }

    public static FirebaseStorage getInstance(String url) {
        return new FirebaseStorage(url);
    }

    public StorageReference getReference() {
        return new StorageReference(bucketUrl);
    }
}
