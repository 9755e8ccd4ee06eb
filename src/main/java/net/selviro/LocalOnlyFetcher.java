/*
 * Wraps another StreamFetcher and refuses http and https URIs with IllegalStateException before
 * anything is opened. Every other scheme, including a null scheme, is passed to the delegate
 * unchanged.
 */
package net.selviro;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;


// Refuses http and https; other schemes go to the delegate fetcher.
public class LocalOnlyFetcher implements StreamFetcher
{
  /**
   * The delegate is held as Object and cast back to StreamFetcher on each call.
   */
  public final Object delegate;

  public LocalOnlyFetcher(StreamFetcher delegate)
  {
    this.delegate = delegate;
  }

  @Override
  public InputStream open2(URI uri, Object extra) throws IOException
  {
    String scheme = uri.getScheme();
    if ("http".equals(scheme) || "https".equals(scheme))
      throw new IllegalStateException();
    return ((StreamFetcher)this.delegate).open2(uri, extra);
  }
}
