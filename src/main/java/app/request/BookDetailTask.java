/*
 * Handles the reply of a book-detail GET request for the BookDtlAct2b screen. The listener is used
 * only as a BookDtlAct2b.BookDetailCaller: its activityRef receives error messages through
 * BookDtlAct2b.showError, and on success it supplies the screen whose jsonBookDtlData is filled
 * before showFragmentIfReady is called. When the screen carries an announcement, the view is also
 * logged with an action path built from the library name, the announcement type and the title.
 */
package app.request;

import android.util.Log;

import androidx.annotation.Nullable;

import com.galmebex.dp.books.lib.android.bookdtl.BookDtlAct2b;

import base.BaseActivity;
import app.model.BookInfo;
import app.http.TaskResult;
import app.library2.AnnouncementData;
import app.library2.BookDetail;
import network.HttpGetTask;
import app.util3.UrlTemplates;

public class BookDetailTask extends HttpGetTask<BaseActivity<?>> {

    public static final int COMPAT_JSON_FETCH_ERROR = 0;

    public interface BookDetailListener {}

    public final boolean verbose;
    @Nullable public final BookDetailListener listener;

    public BookDetailTask(@Nullable BaseActivity<?> activity, boolean verbose, @Nullable BookDetailListener listener) {
        super(activity);
        this.verbose = verbose;
        this.listener = listener;
    }

    @Override
    public void onPostExecute(TaskResult result) {
        if (progressDialog != null) progressDialog.dismiss();
        if (verbose) {
            Log.d("Dana-D", "AsyncHttpGetBookDtlData.onPostExecute(): result.getStatus() = " + result.code);
            Log.d("Dana-D", "AsyncHttpGetBookDtlData.onPostExecute(): result.getErrMsg() = " + result.message);
            Log.d("Dana-D", "AsyncHttpGetBookDtlData.onPostExecute(): result.getCont() = " + result.body);
        }
        // A nonzero code shows result.getMessage() on the screen, and nothing is shown when
        // listener is null.
        if (result.code != 0) {
            if (listener != null) {
                String errMsg = result.getMessage();
                // The listener must be a BookDtlAct2b.BookDetailCaller, or this cast throws
                // ClassCastException.
                BookDtlAct2b.showError(((BookDtlAct2b.BookDetailCaller) listener).activityRef, errMsg);
            }
            return;
        }
        BaseActivity<?> activity = contextRef.get();
        if (activity == null) return;
        BookDetail data = new BookDetail();
        if (!data.fromJsonCont2(result.body)) {
            if (listener != null) {
                BookDtlAct2b.showError(((BookDtlAct2b.BookDetailCaller) listener).activityRef, data.message);
            }
            return;
        }
        if (verbose) {
            Log.d("Dana-D", "AsyncHttpGetBookDtlData.onPostExecute(): ========");
            Log.d("Dana-D", "AsyncHttpGetBookDtlData.onPostExecute(): jsonBookDtlData = " + data);
            Log.d("Dana-D", "AsyncHttpGetBookDtlData.onPostExecute(): ========");
        }
        if (listener != null) {
            // The referenced activity must be a BookDtlAct2b for this cast; a null result skips
            // both the view logging and the fragment update.
            BookDtlAct2b act2b = (BookDtlAct2b) ((BookDtlAct2b.BookDetailCaller) listener).activityRef.get();
            if (act2b != null) {
                AnnouncementData.Announcement ann = null;
                // Each link is checked because a null title would make the String.replace below
                // throw NullPointerException.
                if (act2b.initPara != null && act2b.initPara.announcement != null &&
                            act2b.initPara.announcement.title != null) {
                    ann = act2b.initPara.announcement;
                }
                if (ann != null) {
                    String url = UrlTemplates.buildBookUrl(act2b.simpLib,
                            act2b.sort, data.info.bookName);
                    BookInfo info = act2b.simpLib;
                    boolean isIndex = ann.isIndex();
                    String annTitle = ann.title;
                    // ann.isIndex() picks the first label and otherwise the second; for example
                    // libName City, a non-index announcement and title Hours give
                    // /City/書城/館內公告/一般公告/Hours.
                    String etype = isIndex ? "重大公告" : "一般公告";
                    String action = "/[libName]/書城/館內公告/[annType]/[title]";
                    action = action.replace("[libName]", info.getLibName());
                    action = action.replace("[annType]", etype);
                    action = action.replace("[title]", annTitle);
                    act2b.logViewCollection(action, url);
                }

                // The detail is stored first so that showFragmentIfReady sees it.
                act2b.jsonBookDtlData = data;
                BookDtlAct2b.showFragmentIfReady(act2b, "PrvAsyncHttpGetBookDtlDataCaller.onResult()");
            }
        }
    }
}
