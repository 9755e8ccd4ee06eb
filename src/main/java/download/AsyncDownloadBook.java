/*
 * Downloads one borrowed book's file over HTTP on a background thread, writes it to the session's
 * primary path, and unpacks it next to that file when the path contains ".zip". The constructor
 * stores the session and an optional listener. doInBackground builds the request from the session,
 * rejects HTML responses and streams the body in 512-byte chunks. onProgressUpdate and
 * onPostExecute pass values to every non-null listener on the UI thread, and the public totalSize
 * and downloaded fields hold the running byte counts.
 */
package download;

import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.common.ContextUtils;
import app.files.ZipManager;
import app.library2.LibraryData;
import app.model3.Book;
import app.model3.Callback;
import app.util3.AppContext;

import com.galmebex.readlib.net.MediaDownloader;
import com.galmebex.readlib.net.WebClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lombok.SneakyThrows;

/** 非同步下載書籍檔案。 */
public class AsyncDownloadBook extends AsyncTask<Void, Long, AsyncDownloadBook.DownloadResult> {
    /**
     * Only paths containing this text are unpacked after download. The unpack target drops its
     * last occurrence; "book.zip" becomes "book".
     */
    protected static final String DOT_ZIP = ".zip";

    public class DownloadLogger implements Callback {
        @Override
        public void accept(@NonNull String str) {
            for (DownloadCallback listener : listeners) if (listener != null) listener.getLogger();
        }
    }

    /** 下載結果。 */
    public static class DownloadResult {
        /**
         * result is 1 on success and -1 on any failure; errMsg is empty on success and otherwise
         * holds an exception's toString() or a message naming the rejected content type.
         */
        public DownloadResult(int result, String errMsg) {
            this.result = result;
            this.errMsg = errMsg;
        }

        /** 下載結果。-1 為失敗；1 為成功。 */
        public int result;

        /** 錯誤訊息。錯誤時為錯誤訊息內容。 */
        public String errMsg;
    }

    /**
     * Per task, onTotalSize runs once after the response passes the HTML check, onProgress once
     * per chunk written and onFinished once with the returned result; onTotalSize is called
     * straight from doInBackground's thread, the other two through AsyncTask's UI-thread hooks.
     */
    public interface DownloadCallback {
        /** 下載開始。 */
        void onTotalSize(@NonNull BookSession para, long total);

        /** 下載進行中。 */
        void onProgress(@NonNull BookSession para, long cur);

        /** 下載完成或發生例外。 */
        void onFinished(@NonNull BookSession para, DownloadResult result);

        @Nullable
        AppContext getLogger();
    }

    /**
     * A null listener is not stored, so the task can run with an empty list and report to no one;
     * further listeners can be appended to the public list.
     */
    public AsyncDownloadBook(@NonNull BookSession para, @Nullable DownloadCallback listener) {
        this.para = para;
        if (listener != null) listeners.add(listener);
    }

    /** 事件參數。 */
    @NonNull public final BookSession para;

    /** 事件聆聽者。 */
    @NonNull public final List<DownloadCallback> listeners = new ArrayList<>();

    /**
     * Every log line from doInBackground and onPostExecute goes through this one DownloadLogger
     * instance.
     */
    public final @NonNull Callback logger = new DownloadLogger();

    /** 書檔總大小。 */
    public long totalSize;

    /** 已下載大小。 */
    public long downloaded;

    /** 是否與 book 相同圖書。 */
    public final boolean isSameBook(@Nullable Book _book) {
        // Books match when the session's primary path equals the path the given book composes for
        // this app type and account; a null book gives false, and any Book that is not a
        // LibraryData.LendFormat makes the cast throw ClassCastException.
        if (_book == null) return false;
        String thatPath  =  para.getPrimaryPath();
        int    appId     =  para.app.getAppType();
        return thatPath.equals(((LibraryData.LendFormat) _book).composeBookFilePath2(appId, para.account));
    }

    @SneakyThrows
    @Override
    public DownloadResult doInBackground(Void... params) {
        String bookName = ((LibraryData.LendFormat) para.book).lendBook.title;

        logger.accept("AsyncDownloadBook.doInBackground(): Start");

        // MediaDownloader.webClient is a static client shared by all tasks and created on first
        // use; its cookie store is cleared and refilled from this session, so cookies left by an
        // earlier task are dropped.
        if (MediaDownloader.webClient == null) {
            MediaDownloader.webClient = new WebClient("reading.example");
        }
        MediaDownloader.webClient.cookieStore.clear();
        MediaDownloader.webClient.addCookies(para.getCookies());
        HashMap<String, String> map = new HashMap<>();
        map.put("uuid", para.app.getUuid());
        map.put("iid", ((LibraryData.LendFormat) para.book).getItemIdString());
        map.put("media", "N");
        // Only app type 101 sends the account key as u_id; every other type sends an empty u_id.
        if (para.app.getAppType() == 101) {
            map.put("u_id", para.getAccountKey());
        } else {
            map.put("u_id", "");
        }
        // The shared client is used here only to turn the path and query map into a URI string;
        // the connection itself is opened separately below.
        String spec = MediaDownloader.webClient
                .buildGetRequest(para.app.getAppType(), "/reading/downloadMepub.do", map).getURI().toString();
        logger.accept("AsyncDownloadBook.doInBackground(): uri = " + spec);

        HttpURLConnection urlConn;
        // A RuntimeException while opening returns failure before the try/finally below is
        // entered, so neither disconnect nor FormatSorter.release runs on that path.
        try {
            urlConn = WebClient.openGetConnection(spec);
        } catch (RuntimeException e) {
            String cont = "AsyncDownloadBook.doInBackground(): e = " + e;
            Log.e("Dev-E", cont);
            logger.accept(cont);
            return new DownloadResult(-1, e.toString());
        }
        logger.accept("AsyncDownloadBook.doInBackground(): cookie header set");

        // Request properties must be set before connect(); the session's cookie string is sent as
        // a header on top of the shared client's store.
        urlConn.setRequestProperty("Cookie", para.getCookieString());
        try {
            urlConn.connect();

            String contType = urlConn.getHeaderField("Content-type");
            logger.accept("AsyncDownloadBook.doInBackground(): contType = " + contType);
            // A text/html reply is taken as an error page: its body is read and logged, and the
            // task fails with a message naming the content type instead of saving the page as the
            // book file. A missing header counts as not HTML.
            if (contType != null && contType.contains("text/html")) {
                InputStream is = urlConn.getInputStream();
                String cont = ContextUtils.inputStreamToString(is);
                Log.e("Dev-E", "AsyncDownloadBook.doInBackground(): content = " + cont);

                logger.accept("AsyncDownloadBook.doInBackground(): contType.contains(\"text/html\")");
                String errMsg = "AsyncDownloadBook.doInBackground(): contType = " + contType;
                logger.accept(errMsg);
                return new DownloadResult(-1, errMsg);
            }
            // getContentLength gives -1 when the server sends no length; that -1 is stored and
            // handed to listeners unchanged.
            totalSize = urlConn.getContentLength();
            logger.accept("AsyncDownloadBook.doInBackground(): mTotalSize = " + totalSize);
            for (DownloadCallback listener : listeners) {
                if (listener!= null)
                    listener.onTotalSize(para, totalSize);
            }
            InputStream is2 = urlConn.getInputStream();
            String path = para.getPrimaryPath();
            logger.accept("AsyncDownloadBook.doInBackground(): path = " + path);

            boolean copied = false;
            try (InputStream in = is2; FileOutputStream fos = new FileOutputStream(path)) {
                // Each read of up to 512 bytes is written, added to downloaded and published, so a
                // 2,000-byte body produces at least four progress updates, the last one carrying
                // 2000.
                byte[] buf = new byte[512];
                int ch;
                while ((ch = is2.read(buf, 0, buf.length)) != -1) {
                    fos.write(buf, 0, ch);
                    downloaded += ch;
                    publishProgress(downloaded);
                }
                fos.close();
                is2.close();
                // copied becomes true only after the stream reaches end-of-file and both streams
                // are closed, so an IOException part-way leaves it false and the finally block
                // skips the unpack.
                copied = true;
            } catch (IOException e) {
                Log.e("Dev-E", "AsyncDownloadBook.doInBackground(): e = " + e);
                logger.accept("AsyncDownloadBook.doInBackground(): e = " + e);
                return new DownloadResult(-1, e.toString());
            } finally {
                // 解壓縮。
                if (copied && path.contains(DOT_ZIP)) {
                    logger.accept("AsyncDownloadBook.doInBackground(): " + "path.contains(DOT_ZIP)");
                    // This runs in finally, but only after a complete copy. "/x/123.zip" unpacks
                    // into "/x/123".
                    new ZipManager().unzipFile(new File(path), new File(path.substring(0, path.lastIndexOf(DOT_ZIP))));
                }
            }
        } catch (IOException e) {
            String cont = "AsyncDownloadBook.doInBackground(): e = " + e;
            Log.e("Dev-E", cont);
            logger.accept(cont);
            return new DownloadResult(-1, e.toString());
        } finally {
            // Reached on success and on each handled failure once the connection is open: the
            // connection is released and FormatSorter.release is called for the session.
            logger.accept("AsyncDownloadBook.doInBackground(): urlConn.disconnect()");
            //釋放連線
            urlConn.disconnect();
            FormatSorter.release(para);
        }
        logger.accept("AsyncDownloadBook.doInBackground(): End");
        return new DownloadResult(1, "");
    }

    @Override
    public void onPostExecute(DownloadResult result) {
        // Runs on the UI thread with doInBackground's return value; both fields are logged before
        // every non-null listener receives onFinished.
        logger.accept(getClass().getSimpleName() + ".onPostExecute(): result.getResult() = " + result.result);
        logger.accept(getClass().getSimpleName() + ".onPostExecute(): result.getErrMsg() = " + result.errMsg);
        for (DownloadCallback listener : listeners) {
            if (listener != null)
                listener.onFinished(para, result);
        }
    }

    @Override
    public void onProgressUpdate(Long... values) {
        // Only values[0] is read, because every publishProgress call here passes a single
        // cumulative byte count.
        for (DownloadCallback listener : listeners) {
            if (listener != null)
                listener.onProgress(para, values[0]);
        }
    }
}
