/*
 * Builds HTTPS GET requests for a fixed host and opens GET connections wrapped by Firebase
 * Performance Monitoring. Each instance owns a BasicCookieStore registered in its HttpContext, so
 * requests executed with that context share those cookies. Two checked exception types let callers
 * tell a general download failure apart from a rejected response.
 */
package com.galmebex.readlib.net;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class WebClient {
    public HttpContext httpContext;
    public final String host;
    public final CookieStore cookieStore;

    public WebClient(String host) {
        super();
        this.host = host;

        this.cookieStore = new BasicCookieStore();
        this.httpContext = new BasicHttpContext();
        // This attribute name is the key Apache HttpClient reads the cookie store from in an
        // execution context.
        httpContext.setAttribute("http.cookie-store", cookieStore);
    }

    /**
     * Opens the connection but does not connect it, so the caller can still set request headers
     * before calling connect().
     */
    public static HttpURLConnection openGetConnection(String url) {
        URL u = null;
        HttpURLConnection con = null;
        try {
            u = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        try {
            con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(u.openConnection());
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            con.setRequestMethod("GET");
        } catch (ProtocolException e) {
            e.printStackTrace();
        }
        return con;

    }

    public HttpUriRequest buildGetRequest(int newbook, @NonNull String actionPath, HashMap<String, String> params) {
        String url;
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        // Pairs follow HashMap iteration order, so the order of query parameters is unspecified.
        for (Map.Entry<String, String> p : params.entrySet()) {
            nameValuePairs.add(new BasicNameValuePair(p.getKey(), p.getValue()));
        }


        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https").authority(host).path(actionPath);
        for (NameValuePair it : nameValuePairs) {
            uriBuilder.appendQueryParameter(it.getName(), it.getValue());
        }
        url = uriBuilder.build().toString();
        return new HttpGet(url);
    }

    public void addCookies(List<BasicClientCookie> cookies) {
        for (BasicClientCookie c : cookies) {
            // BasicCookieStore replaces a stored cookie with the same name, domain and path, so
            // adding one again updates it instead of duplicating it.
            cookieStore.addCookie(c);
        }
    }

    public static class WebClientException extends Exception {
        public WebClientException(String message, Exception cause) {
            // Only the cause's message is kept, appended in brackets. The cause must be non-null
            // because getMessage is called on it.
            super(message + " [" + cause.getMessage() + "]");
        }
    }

    public static class WebClientDeprecatedException extends Exception {
        /**
         * MediaDownloader throws this when the response lacks an octet-stream content type.
         */
        public WebClientDeprecatedException(String message) {
            super(message);
        }
    }
}
