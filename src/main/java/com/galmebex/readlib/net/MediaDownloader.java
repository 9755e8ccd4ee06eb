/*
 * Downloads a book's media file for a BookSession and hands the response stream to
 * FileUtils.saveStream. It creates one shared WebClient on first use, loads the session's cookies
 * into it, and builds the download URL either through that client or through DialogUtils depending
 * on the app type. It then opens a GET connection carrying the session's cookie string. A response
 * whose content type is not an octet stream is logged and rejected with
 * WebClientDeprecatedException, and I/O failures are wrapped in WebClientException.
 */
package com.galmebex.readlib.net;

import android.util.Log;

import androidx.annotation.NonNull;

import app.common.ContextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import app.library2.LibraryData;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.cookie.BasicClientCookie;

import app.ui2.DialogUtils;

import download.BookSession;

import app.files.FileUtils;

public class MediaDownloader {
    /**
     * Created on first use and reused, so successive downloads share one cookie store.
     */
    public static WebClient webClient;

    public static void downloadMedia2(@NonNull BookSession bookSession) throws WebClient.WebClientDeprecatedException, WebClient.WebClientException {
        if (webClient == null) {
            webClient = new WebClient("reading.example");
        }

        Objects.requireNonNull(webClient);
        {
            // Clearing first keeps cookies from an earlier session out of this one.
            webClient.cookieStore.clear();
            List<BasicClientCookie> lst = bookSession.getCookies();
            webClient.addCookies(lst);
        }

        String url;
        // App type 101 builds the download URL on the client's own host
        if (bookSession.app.getAppType() == 101) {
            HashMap<String, String> params = new HashMap<>();
            // Assumes bookSession.book is a LendFormat; any other type throws ClassCastException
            // here.
            params.put("iid", ((LibraryData.LendFormat) bookSession.book).getItemIdString());
            params.put("media", "Y");
            // Only the URI of the built request is used; the request itself is not executed.
            HttpUriRequest get = webClient.buildGetRequest(bookSession.app.getAppType(), "/reading/downloadMepub.do", params);
            url = get.getURI().toString();
        } else {
            url = DialogUtils
                .buildMepubUrl(((LibraryData.LendFormat) bookSession.book).getItemIdString(), "Y", null);
        }

        InputStream in = null;
        HttpURLConnection con = WebClient.openGetConnection(url);

        // The Cookie header comes from the session's string, not from webClient's cookie store,
        // which this connection does not read.
        con.setRequestProperty("Cookie", bookSession.getCookieString());
        try {
            con.connect();

            String contType = con.getHeaderField("Content-type");
            // A missing or non-octet-stream content type rejects the download. The body is read
            // only to log it, and any failure while reading it is caught, so the exception below
            // is still the one thrown.
            if (contType == null || !contType.contains("octet-stream")) {
                try {
                    Log.e("Alex-E", "WebClient.downloadMedia(): !contType.contains(Const.OCTET_STREAM)");
                    Log.e("Alex-E", "WebClient.downloadMedia(): contType = " + contType);
                    String cont;
                    InputStream inTmp = con.getInputStream();
                    cont = ContextUtils.inputStreamToString(inTmp);
                    Log.e("Alex-E", "WebClient.downloadMedia(): cont = " + cont);
                } catch (Exception e2) {
                    Log.e("Alex-E", "WebClient.downloadMedia(): e2 = " + e2);
                }
                // This is not an IOException, so it bypasses the catch below and reaches the
                // caller unwrapped.
                throw new WebClient.WebClientDeprecatedException("!contType.contains(Const.OCTET_STREAM)");
            }
            in = con.getInputStream();
            FileUtils.saveStream(bookSession, in);

        } catch (IOException e) {
            Log.e("Alex-E", "WebClient.downloadMedia(): e = " + e);
            throw new WebClient.WebClientException("Can not download file through connection", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e("Alex-E", "WebClient.downloadMedia(): e3 = " + e);
                }
            }
            // Runs on every path, including after either exception.
            con.disconnect();
        }
    }
}
