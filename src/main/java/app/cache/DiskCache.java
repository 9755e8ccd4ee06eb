/*
 * File cache in one directory: each key maps to a file named by its hash code, clear deletes the
 * directory's entries, and subclasses store data through write.
 */
package app.cache;

import app.util6.Intrinsics;

import java.io.File;

public abstract class DiskCache {
  public File directory;
  public Intrinsics nameSource;

  public DiskCache(File directory, Intrinsics source) {
    this.directory = directory;
    this.nameSource = source;
  }

  public void clear() {
    File[] files = this.directory.listFiles();
    if (files != null) {
      for (File file : files) {
        file.delete();
      }
    }
  }

  public File fileForKey(String key) {
    // Keys sharing a hash code map to the same file, and a negative hash gives a name starting
    // with a minus sign.
    String fileName = String.valueOf(key.hashCode());
    return new File(this.directory, fileName);
  }

  public abstract void write(String key, File file);
}
