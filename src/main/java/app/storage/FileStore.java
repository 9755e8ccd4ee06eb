/*
 * DiskCache subclass whose write(String, File) is empty, so files passed to it through this class
 * are not stored.
 */
package app.storage;

import app.cache.DiskCache;
import app.util6.Intrinsics;

import java.io.File;

public class FileStore extends DiskCache {

    public FileStore(File root, Intrinsics nameSource) {
        super(root, nameSource);
    }

    @Override
    public void write(String key, File file) {
        // no-op
    }
}
