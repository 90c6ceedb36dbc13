// Stand-in for com.google.firebase.storage.FirebaseStorage (not the real library): objects are files under
// one folder, the system property "storage.dir", else "firebase-storage" under java.io.tmpdir.
package com.google.firebase.storage;

import java.io.File;

public final class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    public StorageReference getReference(String path) {
        return new StorageReference(path);
    }

    static File root() {
        String dir = System.getProperty("storage.dir");
        return dir != null ? new File(dir) : new File(System.getProperty("java.io.tmpdir"), "firebase-storage");
    }
}
