/*
 * Opens an input stream for a URI, with an extra argument passed along.
 */
package net.selviro;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

public abstract interface StreamFetcher
{
  InputStream open2(URI uri, Object extra) throws IOException;
}
