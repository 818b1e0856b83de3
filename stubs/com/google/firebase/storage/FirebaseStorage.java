// Stand-in for Firebase Storage (com.google.firebase:firebase-storage, not served here): a bucket
// over a local folder, gs://<bucket>/<path> = <root>/<bucket>/<path>, root from the system property
// "storage.root", else the environment variable STORAGE_ROOT.
package com.google.firebase.storage;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();
    static final Executor EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "storage");
        t.setDaemon(true);
        return t;
    });

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReferenceFromUrl(String url) {
        if (!url.startsWith("gs://")) throw new IllegalArgumentException("Not a gs:// url: " + url);
        return new StorageReference(url.substring(5).replaceAll("/+$", ""));
    }

    static File root() {
        String root = System.getProperty("storage.root", System.getenv("STORAGE_ROOT"));
        if (root == null) throw new IllegalStateException("storage.root / STORAGE_ROOT not set");
        return new File(root);
    }
}
