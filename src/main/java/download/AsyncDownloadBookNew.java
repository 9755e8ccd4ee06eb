/*
 * Downloads a book's file the same way as AsyncDownloadBook, overriding only doInBackground. The
 * request URL comes from DialogUtils.buildMepubUrl with the item id, the media value "N" and the
 * app uuid, and the shared web client is not used. Listener calls, progress publishing, result
 * delivery and the unpack-after-copy rule work through the inherited fields and hooks. Unlike the
 * parent, this version leaves totalSize as it is when the server reports no positive length, and
 * it never touches the shared client's cookie store.
 */
package download;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.common.ContextUtils;
import app.files.ZipManager;
import app.library2.LibraryData;
import app.ui2.DialogUtils;

import com.galmebex.readlib.net.WebClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Objects;

    /** 非同步下載書籍檔案。 */
public class AsyncDownloadBookNew extends AsyncDownloadBook {

    public AsyncDownloadBookNew(@NonNull BookSession para, @Nullable DownloadCallback listener) {
        super(para, listener);
    }

    @Override
    public DownloadResult doInBackground(Void... params) {
        String bookName = ((LibraryData.LendFormat) para.book).lendBook.title;

        logger.accept("AsyncDownloadBookNew.doInBackground(): Start");

        HttpURLConnection urlConn;

        // No account key or app type is part of this URL; the session's cookie string is still
        // sent as a request header below.
        String spec = DialogUtils.buildMepubUrl(((LibraryData.LendFormat) para.book).getItemIdString(), "N", para.app.getUuid());
        logger.accept("AsyncDownloadBookNew.doInBackground(): url = " + spec);

        try {
            // If opening throws a RuntimeException, the task fails at once outside the
            // try/finally, so disconnect and FormatSorter.release are skipped.
            urlConn = WebClient.openGetConnection(spec);
        } catch (RuntimeException e) {
            String cont = "AsyncDownloadBookNew.doInBackground(): e = " + e;
            Log.e("Dev-E", cont);
            logger.accept(cont);
            return new DownloadResult(-1, e.toString());
        }

        logger.accept("AsyncDownloadBookNew.doInBackground(): cookie header set");

        urlConn.setRequestProperty("Cookie", para.getCookieString());
        try {
            urlConn.connect();

            String contType = urlConn.getHeaderField("Content-type");
            logger.accept("AsyncDownloadBookNew.doInBackground(): contType = " + contType);
            if (contType != null && contType.contains("text/html")) {
                InputStream is = urlConn.getInputStream();
                String cont = ContextUtils.inputStreamToString(is);
                Log.e("Dev-E", "AsyncDownloadBookNew.doInBackground(): cont = " + cont);

                logger.accept("AsyncDownloadBookNew.doInBackground(): contType.contains(\"text/html\")");

                String errMsg = "AsyncDownloadBookNew.doInBackground(): contType = " + contType;
                logger.accept(errMsg);

                return new DownloadResult(-1, errMsg);
            }

            Objects.requireNonNull(para.book);
            // Only a positive Content-Length replaces totalSize; with -1 (no header) or 0 it keeps
            // its earlier value, 0 on a fresh task, and listeners receive that value.
            long contentLength = urlConn.getContentLength();
            if (contentLength > 0) totalSize = contentLength;
            logger.accept("AsyncDownloadBookNew.doInBackground(): mTotalSize = " + totalSize);

            for (DownloadCallback listener : listeners) {
                if (listener!= null)
                    listener.onTotalSize(para, totalSize);
            }
            InputStream is2 = urlConn.getInputStream();
            String path = para.getPrimaryPath();
            logger.accept("AsyncDownloadBookNew.doInBackground(): path = " + path);
            boolean copied = false;
            // Only the file stream is managed by try-with-resources here; the input stream is
            // closed explicitly after the loop.
            try (FileOutputStream fos = new FileOutputStream(path)) {
                byte[] buf = new byte[512];
                int ch;
                while ((ch = is2.read(buf, 0, buf.length)) != -1) {
                    fos.write(buf, 0, ch);
                    downloaded += ch;
                    publishProgress(downloaded);
                }
                fos.close();
                is2.close();
                // copied is set only after the whole body has been written, so the unpack in
                // finally runs only on a complete file.
                copied = true;
            } catch (IOException e) {
                Log.e("Dev-E", "AsyncDownloadBookNew.doInBackground(): e = " + e);
                logger.accept("AsyncDownloadBookNew.doInBackground(): e = " + e);
                return new DownloadResult(-1, e.toString());
            } finally {
                // 解壓縮。
                if (copied && path.contains(DOT_ZIP))  {
                    logger.accept("AsyncDownloadBookNew.doInBackground(): " + "path.contains(DOT_ZIP)");
                    // This runs in finally, only after the copy succeeds. The last ".zip" is
                    // removed from the path to name the unpack target.
                    new ZipManager().unzipFile(new File(path), new File(path.substring(0, path.lastIndexOf(DOT_ZIP))));
                }
            }
        } catch (IOException e) {
            String cont = "AsyncDownloadBookNew.doInBackground(): e = " + e;
            Log.e("Dev-E", cont);
            logger.accept(cont);
            return new DownloadResult(-1, e.toString());
        } finally {
            // Runs for success and for each handled failure after the connection opens, releasing
            // the connection and calling FormatSorter.release for the session.
            logger.accept("AsyncDownloadBookNew.doInBackground(): urlConn.disconnect()");
            //釋放連線
            urlConn.disconnect();
            FormatSorter.release(para);
        }

        logger.accept("AsyncDownloadBookNew.doInBackground(): End");
        return new DownloadResult(1, "");
    }
}
