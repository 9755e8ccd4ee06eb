/*
 * Stand-in for Firebase Performance's FirebasePerfUrlConnection (com.google.firebase.perf.network),
 * which no registry serves. The real one wraps a connection to time it; nothing is timed here, so
 * the connection and the stream are handed back as they are.
 */
package com.google.firebase.perf.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) {
        return connection;
    }

    public static InputStream openStream(URL url) throws IOException {
        return url.openStream();
    }
}
