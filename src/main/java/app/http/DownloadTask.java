package app.http;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import app.common.ContextUtils;
import app.model.Tagged;

/**
 * Downloads a URL into memory and hands the bytes to
 * {@link #onDataReceived(byte[])}.
*/
public class DownloadTask<C extends Context> extends AsyncTask<String, Integer, Tagged>
{
	/**
	 * One read's worth of data: a 4096-byte buffer, of which length bytes are valid.
	 */
	public static class ReadChunk {
		public int length;
		public byte[] buffer;
		public ReadChunk() {
			length = 0;
			buffer = new byte[1024*4];
		}
	}

	public long delayMillis = 0;
	public String sourceUrl;
	@NonNull public final WeakReference<C> contextRef;

	/**
	 * @param context Can be null.
	 */
	public DownloadTask(@Nullable C context) {
		contextRef = new WeakReference<>(context);
	}

	/**
	 *  The work that runs in a background thread. The argument is the URL.
	 *    The context is passed to the constructor.
	 * @param args Only the first element is used.
	 * @return Tagged object with the tag set to 1 on success, 0 when
	 * cancelled, or -1 on error.
	*/
	@Override
	public Tagged doInBackground(String... args)
	{
		int fileLength = 0;
		URLConnection conn = null;
		InputStream is = null;
		byte[] outputBytes;
		long sum;

		try {
			sourceUrl = args[0];

			String fixed;
			// Spaces become %20. A null URL becomes "", which new URL rejects, so the task returns
			// tag -1.
			fixed = sourceUrl == null ? "" : sourceUrl.replace(
				" ", "%20"
			);
			URL u = new URL(fixed);

			conn = (URLConnection) FirebasePerfUrlConnection.instrument(
				u.openConnection()
			);

			if (conn instanceof HttpsURLConnection) {
				SSLSocketFactory sslSocketFactory = ContextUtils.createTlsSocketFactory(false);
				((HttpsURLConnection) conn).setSSLSocketFactory(sslSocketFactory);
			}

			if (conn instanceof HttpURLConnection) {
				// Any status other than 200 ends the task with tag -1 and the status text, before
				// any of the body is read.
				if (((HttpURLConnection) conn).getResponseCode() != HttpURLConnection.HTTP_OK) {
					String err = "Server returned HTTP " + ((HttpURLConnection) conn).getResponseCode()
							+ " " + ((HttpURLConnection) conn).getResponseMessage();
					return new Tagged(-1, err);
				}
			}

			// this will be useful to display download percentage
			// might be -1: server did not report the length
			fileLength = conn.getContentLength();
			is = conn.getInputStream();
			int nBytesRead;
			sum = 0;

			ArrayList<ReadChunk> list = new ArrayList<>();

			do {
				// Each read gets a fresh chunk, so buffers already stored are never overwritten.
				ReadChunk chunk = new ReadChunk();

				nBytesRead = is.read(chunk.buffer);
				chunk.length = nBytesRead;

				// -1 marks end of stream, and that chunk is not stored.
				if (nBytesRead == -1) break;
				// Checked after every read; a cancelled task returns tag 0 and drops what it read.
				if (isCancelled()) {
					is.close();
					return new Tagged(0, "");
				} else {
					sum += nBytesRead;
					list.add(chunk);

					// Percent of the reported length, e.g. 2048 of 8192 bytes gives 25; skipped
					// when the length is -1 or 0.
					if (fileLength > 0) {
						publishProgress((int) (sum * 100 / fileLength));
					}
				}
			} while (true);

			// Join all chunks into a single array.
			outputBytes = new byte[(int) sum];
			// h is the write position; chunks are copied in read order, and their lengths add up
			// to sum.
			int h = 0;
			for (ReadChunk chunki : list) {
				// For each byte.
				for (int j = 0; j < chunki.length; ++j) {
					outputBytes[h] = chunki.buffer[j];
					h += 1;
				}
			}
		} catch (Exception err) {
			return new Tagged(-1, err.toString());
		} finally {
			// Runs on every path, early returns included, so the stream is closed and the
			// connection released.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			// close the connections
			if (conn instanceof HttpURLConnection) {
				((HttpURLConnection) conn).disconnect();
			}
		}

		if (delayMillis > 0) {
			try {
				Thread.sleep(delayMillis);
			} catch (InterruptedException e) {
			}
		}

		// Called on the background thread, after any delay.
		onDataReceived(outputBytes);

		return new Tagged(1, "");
	}

	/**
	 * Subclasses must override this; the default throws a NullPointerException.
	 */
	public void onDataReceived(@NonNull byte[] bytes) {
		throw null;
	}
}
