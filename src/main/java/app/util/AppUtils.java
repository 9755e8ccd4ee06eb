/*
 * Static helpers shared across the app: Throwable and Outcome plumbing, AES decryption of one file
 * into another, logcat output under one tag, choice of a cache directory, and name lookups among
 * DOM children. The methods are mostly independent; logError and getExternalCacheDir write through
 * log, and getChildText builds on findChildNode.
 */
package app.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.codec.digest.DigestUtils;
import org.bouncycastle.crypto.engines.AESFastEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import app.result.Outcome;
import app.util6.Intrinsics;

public class AppUtils {
    /**
     * Skips the case where both are the same object, because addSuppressed throws
     * IllegalArgumentException when a Throwable would suppress itself.
     */
    public static final void suppressException(Throwable target, Throwable exception) {
        Intrinsics.checkParameterNotNull(target, "$this$addSuppressed");
        Intrinsics.checkParameterNotNull(exception, "exception");
        if (target != exception) {
            target.addSuppressed(exception);
        }
    }

    /**
     * Returns the exception wrapped in Outcome.Failure; throwIfFailure rethrows it from such a
     * value.
     */
    public static final Object wrapFailure(Throwable exception) {
        Intrinsics.checkParameterNotNull(exception, "exception");
        return new Outcome.Failure(exception);
    }

    /**
     * Decrypts path into newPath with AES in CBC mode with padding, keyed by the 16-byte MD5
     * digest of the UTF-8 password. Input is streamed in 1 MiB chunks; any error closes both
     * streams, deletes the output if it was opened, and is rethrown as RuntimeException.
     */
    public static void decryptFile(String path, String psw, String newPath) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            byte[] bytesDK = DigestUtils.md5(psw.getBytes("UTF-8"));
            PaddedBufferedBlockCipher blockCipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new AESFastEngine()));
            blockCipher.init(false, new KeyParameter(bytesDK));
            fis = new FileInputStream(new File(path));
            byte[] inbuf = new byte[1048576];
            // Sized by getOutputSize for a full input chunk so processBytes always fits its output
            // when writing from offset 0.
            byte[] outbuf = new byte[blockCipher.getOutputSize(inbuf.length)];
            fos = new FileOutputStream(newPath);
            while (true) {
                int read = fis.read(inbuf);
                if (read != -1) {
                    int count = blockCipher.processBytes(inbuf, 0, read, outbuf, 0);
                    if (count > 0) {
                        fos.write(outbuf, 0, count);
                    }
                } else {
                    // doFinal flushes the last buffered block and strips the padding; bad padding,
                    // as from a wrong key, throws here and reaches the catch block.
                    int count2 = blockCipher.doFinal(outbuf, 0);
                    if (count2 > 0) {
                        fos.write(outbuf, 0, count2);
                    }
                    fis.close();
                    fos.close();
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Closing quietly keeps a close error from replacing the original exception.
            closeQuietly(fis);
            closeQuietly(fos);
            // fos is non-null only once newPath was opened, so an existing file there is left
            // alone when failure came earlier.
            if (fos != null) {
                new File(newPath).delete();
            }
            throw new RuntimeException(e);
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Logs e at error priority with its own message and stack trace.
     */
    public static void logError(Throwable e) {
        log(Log.ERROR, e, null);
    }

    /**
     * Null msg prints as (null); for example tag "Net" with msg 5 gives "[Net]    [5]".
     */
    public static String formatLogMessage(String tag, Object msg) {
        if (msg == null) {
            msg = "(null)";
        } else {
            msg = msg.toString();
        }
        return "[" + tag + "]" + "    " + "[" + msg + "]";
    }

    /**
     * Prefers Android/data/<package>/cache on external storage when mounted, creating it with an
     * empty .nomedia file on first use. Falls back to the context's internal cache directory when
     * storage is not mounted or mkdirs fails.
     */
    public static File getExternalCacheDir(Context mContext) {
        File extStorageCacheDir = null;
        if (Environment.getExternalStorageState().equals("mounted")) {
            File extAppsDir = new File(Environment.getExternalStorageDirectory(), "Android");
            File cacheDir = new File(new File(extAppsDir, "data"), mContext.getPackageName());
            cacheDir = new File(cacheDir, "cache");
            if (cacheDir.exists()) {
                extStorageCacheDir = cacheDir;
            } else if (!cacheDir.mkdirs()) {
                log(Log.WARN, null, "Unable to create external cache directory");
            } else {
                try {
                    new File(cacheDir, ".nomedia").createNewFile();
                    extStorageCacheDir = cacheDir;
                } catch (IOException e) {
                    log(Log.INFO, null, "Can't create \".nomedia\" file in application external cache directory");
                    // The new directory is still used when only the .nomedia file could not be
                    // created.
                    extStorageCacheDir = cacheDir;
                }
            }
        }
        if (extStorageCacheDir == null) {
            extStorageCacheDir = mContext.getCacheDir();
        }
        return extStorageCacheDir;
    }

    /**
     * Searches only the document's direct children, so it can match the root element (ignoring
     * case) but nothing deeper, and returns null when none matches.
     */
    public static Node findChildByName(Document d, String childName) {
        NodeList cList = d.getChildNodes();
        int numChild = cList.getLength();
        for (int j = 0; j < numChild; j++) {
            Node cNode = cList.item(j);
            if (cNode.getNodeName().equalsIgnoreCase(childName)) {
                return cNode;
            }
        }
        return null;
    }

    /**
     * Returns the first direct child whose node name equals childName ignoring case, or null.
     */
    public static Node findChildNode(Node node, String childName) {
        NodeList cList = node.getChildNodes();
        int numChild = cList.getLength();
        for (int j = 0; j < numChild; j++) {
            Node cNode = cList.item(j);
            if (cNode.getNodeName().equalsIgnoreCase(childName)) {
                return cNode;
            }
        }
        return null;
    }

    /**
     * Returns the value of the matched child's first child, so for <title>Abc</title> it gives
     * Abc. It returns "" for a null node, an empty name, no match, no first child, or a first
     * child with a null value, such as a nested element.
     */
    public static String getChildText(Node node, String childName) {
        if (node == null) {
            return "";
        }
        if (childName.length() == 0) {
            return "";
        }
        Node cNode = findChildNode(node, childName);
        if (cNode == null) {
            return "";
        }
        Node ftNode = cNode.getFirstChild();
        if (ftNode == null) {
            return "";
        }
        String text = "";
        String value = ftNode.getNodeValue();
        if (value != null) {
            return value;
        }
        return text;
    }

    /**
     * Formats message with args only when args are given, and with a throwable appends its stack
     * trace, using the throwable's own message when message is null. Every line is written under
     * the tag "d".
     */
    public static void log(int priority, Throwable throwable, String message, Object... args) {
        if (args.length > 0) {
            message = String.format(message, args);
        }
        if (throwable != null) {
            if (message == null) {
                message = throwable.getMessage();
            }
            message = String.format("%1$s\n%2$s", new Object[]{message, Log.getStackTraceString(throwable)});
        }
        Log.println(priority, "d", message);
    }

    /**
     * Rethrows the wrapped exception when result is an Outcome.Failure; any other value, including
     * null, returns normally.
     */
    public static final void throwIfFailure(Object result) {
        try {
            if (result instanceof Outcome.Failure) {
                throw ((Outcome.Failure) result).exception;
            }
        } catch (Throwable failure) {
            // Passing through sneakyThrow rethrows the same object unwrapped, even when it is a
            // checked exception.
            throw sneakyThrow(failure);
        }
    }

    // Rethrows a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the unchecked cast does nothing
        // at runtime and the original object is thrown.
        throw (T) thrown;
    }
}
