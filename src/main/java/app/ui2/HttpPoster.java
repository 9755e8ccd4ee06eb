/*
 * Sends an HTTP POST with an optional cookie header and a UTF-8 body. It returns the response body
 * as a string, or null when the URL is malformed or any step throws.
 */
package app.ui2;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.common.ContextUtils;
import app.common.ErrorLogger;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class HttpPoster {
    public HttpPoster() {
        final Calendar calendar = Calendar.getInstance();
        calendar.set( 2000, 0, 1,
            0, 0
        );

        calendar.getTime();
    }

    @Nullable
    @WorkerThread
    public String post(@NonNull String urlString,
                       @Nullable String cookieList,
                       @Nullable String postPara
    ) {
        final URL url;
        try { url = new URL(urlString); }
        catch(MalformedURLException e) {
            Log.e("Eric-E", "HttpPost.exec(): e = " + e);
            return null;
        }

        HttpURLConnection connection = null;
        try {
            // The connection is wrapped by Firebase Performance monitoring before use.
            final URLConnection urlConnection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            connection = (HttpURLConnection) urlConnection;

            if (null != cookieList) {
                connection.setRequestProperty("Cookie", cookieList);
            }

            if(connection instanceof HttpsURLConnection) {
                // HTTPS connections get the socket factory built by ContextUtils instead of the
                // default.
                final SSLSocketFactory sslSocketFactory = ContextUtils.createTlsSocketFactory(false);
                ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
            }

            // Enabling output makes HttpURLConnection send the request as a POST.
            connection.setDoOutput(true);

            // Chunk length 0 selects the default chunk size, so the body is streamed without a
            // Content-Length.
            connection.setChunkedStreamingMode(0);

            final OutputStream outputStream = new BufferedOutputStream(connection.getOutputStream());
            // Closing the writer closes the request stream before the response is read. A null
            // postPara still sends an empty body.
            try (OutputStreamWriter writer = new OutputStreamWriter(outputStream, StandardCharsets.UTF_8)) {

                if(null != postPara) {
                    writer.write(postPara);
                }
                writer.flush();
            }

            // An error status makes getInputStream throw, which ends in the catch and a null
            // result.
            try (InputStream inputStream = connection.getInputStream()) {
                return ContextUtils.inputStreamToString(inputStream);
            }
        }
        catch(Exception e) {
            ErrorLogger.logWithException("HttpPost.exec(): e = ", e, "Eric-E");
        }
        finally {
            // Runs on success and failure alike, releasing the connection after the body has been
            // read.
            if (null != connection) {
                connection.disconnect();
            }
        }

        return null;
    }
}
