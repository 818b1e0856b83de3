/*
 * Returns a Glide request manager after making sure the Glide instance can load a Firebase
 * StorageReference model. with() prepends one StorageLoader per Glide instance. That loader keys
 * each request by the reference's string and builds a Fetcher. The Fetcher downloads the stored
 * object into a file under the cache folder, blocks until the download ends, then opens the file
 * as the stream Glide decodes. Glide calls cleanup() afterwards to close that stream.
 */
package app.styles;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;

/**
 * Entry point for loading thumbnails into views: with(context).load(model).apply(options).into(view).
 * Besides Glide's own models it loads a StorageReference: the stored file is downloaded into the
 * cache folder and decoded from there.
 */
public final class ImageLoader {
    /**
     * Glide instance the loader was last prepended to, compared by identity so repeat calls on the
     * same instance add nothing while a new instance gets its own registration.
     */
    private static Glide registeredOn;

    private ImageLoader() {
    }

    public static RequestManager with(Context context) {
        Glide glide = Glide.get(context);
        // The lock stops two threads from both seeing the old instance and prepending twice.
        synchronized (ImageLoader.class) {
            if (registeredOn != glide) {
                File dir = new File(context.getCacheDir(), "storage");
                // prepend puts this loader ahead of any other registered for StorageReference to
                // InputStream.
                glide.getRegistry().prepend(StorageReference.class, InputStream.class, new StorageLoader(dir));
                registeredOn = glide;
            }
        }
        return Glide.with(context);
    }

    private static final class StorageLoader implements ModelLoader<StorageReference, InputStream>,
            ModelLoaderFactory<StorageReference, InputStream> {
        private final File cacheDir;

        StorageLoader(File cacheDir) {
            this.cacheDir = cacheDir;
        }

        @Override
        public LoadData<InputStream> buildLoadData(@NonNull StorageReference model, int width, int height, @NonNull Options options) {
            // File name is the hex form of the reference string's hash, so one reference always
            // reuses the same cache file.
            File file = new File(cacheDir, Integer.toHexString(model.toString().hashCode()));
            return new LoadData<>(new ObjectKey(model.toString()), new Fetcher(model, file));
        }

        @Override
        public boolean handles(@NonNull StorageReference model) {
            return true;
        }

        @NonNull
        @Override
        public ModelLoader<StorageReference, InputStream> build(@NonNull MultiModelLoaderFactory factory) {
            return this;
        }

        @Override
        public void teardown() {
        }
    }

    private static final class Fetcher implements DataFetcher<InputStream> {
        private final StorageReference reference;
        private final File file;
        private InputStream stream;

        Fetcher(StorageReference reference, File file) {
            this.reference = reference;
            this.file = file;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
            // Both listeners count down, so await returns on success and on failure. Runnable::run
            // runs them on the thread that completes the task rather than the main thread, so the
            // wait does not depend on the main thread being free.
            CountDownLatch done = new CountDownLatch(1);
            file.getParentFile().mkdirs();
            reference.getFile(file)
                    .addOnSuccessListener(Runnable::run, snapshot -> done.countDown())
                    .addOnFailureListener(Runnable::run, e -> done.countDown());
            try {
                // The outcome of the download is not checked here: if no file exists,
                // FileInputStream throws FileNotFoundException, an IOException, which is passed to
                // onLoadFailed.
                done.await();
                stream = new FileInputStream(file);
                callback.onDataReady(stream);
            } catch (IOException | InterruptedException e) {
                callback.onLoadFailed(e);
            }
        }

        @Override
        public void cleanup() {
            try {
                // Null when the file was never opened, as after an interrupted wait.
                if (stream != null) stream.close();
            } catch (IOException ignored) {
            }
        }

        @Override
        public void cancel() {
        }

        @NonNull
        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            return DataSource.REMOTE;
        }
    }
}
