/*
 * Stand-in for a Firebase Storage reference (see FirebaseStorage): just its path.
 */
package com.google.firebase.storage;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String name) {
        return new StorageReference(path.endsWith("/") ? path + name : path + "/" + name);
    }

    @Override
    public String toString() {
        return path;
    }
}
