/*
 * Opens a stream for a URI according to its scheme. http and https go through an instrumented
 * HttpURLConnection with 5-second connect and 20-second read timeouts. file, content and assets
 * URIs are opened directly, and drawable URIs are re-encoded to PNG in memory. Any other scheme
 * throws UnsupportedOperationException, and the extra argument is not used.
 */
package net.selviro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import app.util8.SkippingInputStream;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;

public class UriStreamFetcher implements StreamFetcher
{
  public final Context context;
  public final int connectTimeout;
  public final int readTimeout;

  public UriStreamFetcher(Context context)
  {
    // The application context is kept rather than the caller's context, so this fetcher does not
    // hold a shorter-lived context.
    this.context = context.getApplicationContext();
    this.connectTimeout = 5000;
    this.readTimeout = 20000;
  }

  @Override
  public InputStream open2(URI uri, Object extra) throws IOException
  {
    String scheme = uri.getScheme();

    if ("http".equals(scheme) || "https".equals(scheme))
    {
      HttpURLConnection conn = (HttpURLConnection)FirebasePerfUrlConnection.instrument(uri.toURL().openConnection());
      conn.setConnectTimeout(connectTimeout);
      conn.setReadTimeout(readTimeout);
      return new SkippingInputStream(conn.getInputStream(), 8192);
    }

    if ("file".equals(scheme))
      return new BufferedInputStream(FirebasePerfUrlConnection.openStream(uri.toURL()), 8192);

    if ("content".equals(scheme))
      return this.context.getContentResolver().openInputStream(Uri.parse(uri.toString()));

    if ("assets".equals(scheme))
    {
      String assetName = uri.toString().substring("assets".length() + 3);
      return this.context.getAssets().open(assetName);
    }
    else if ("drawable".equals(scheme))
    {
      String drawableIdString = uri.toString().substring("drawable".length() + 3);
      int drawableId = Integer.parseInt(drawableIdString);
      BitmapDrawable drawable = (BitmapDrawable)this.context.getResources().getDrawable(drawableId);
      Bitmap bitmap = drawable.getBitmap();
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      // PNG is lossless, so the quality value of 0 has no effect. The whole image is held in
      // memory before it is returned.
      bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
      return new ByteArrayInputStream(bos.toByteArray());
    }
    else
    {
      throw new UnsupportedOperationException(String.format("UIL doesn't support scheme [%s] by default. You should implement this support byself", uri.getScheme()));
    }
  }
}
