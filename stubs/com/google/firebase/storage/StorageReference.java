// Stand-in for Firebase Storage's StorageReference: one file or folder under FirebaseStorage's root.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The stored file or folder; a bucket missing from the root is an error, as in the real service. */
    File file() throws FileNotFoundException {
        String bucket = path.split("/", 2)[0];
        if (!new File(FirebaseStorage.root(), bucket).isDirectory()) {
            throw new FileNotFoundException("Bucket does not exist: " + bucket);
        }
        return new File(FirebaseStorage.root(), path);
    }

    /** Direct children: sub-folders as prefixes, files as items; a missing folder lists nothing. */
    public Task<ListResult> listAll() {
        return Tasks.call(FirebaseStorage.EXECUTOR, () -> {
            List<StorageReference> prefixes = new ArrayList<>();
            List<StorageReference> items = new ArrayList<>();
            File[] children = file().listFiles();
            if (children != null) {
                Arrays.sort(children);
                for (File child : children) {
                    StorageReference ref = new StorageReference(path + "/" + child.getName());
                    (child.isDirectory() ? prefixes : items).add(ref);
                }
            }
            return new ListResult(prefixes, items);
        });
    }

    public FileDownloadTask getFile(File destination) {
        FileDownloadTask task = new FileDownloadTask();
        FirebaseStorage.EXECUTOR.execute(() -> {
            try {
                File source = file();
                if (!source.isFile()) throw new FileNotFoundException("Object does not exist at location: " + path);
                task.copy(source, destination);
            } catch (Exception e) {
                task.fail(e);
            }
        });
        return task;
    }

    @Override
    public String toString() {
        return "gs://" + path;
    }
}
