/*
 * Renews a borrowed item through the library service and reports the new expiry data, or a
 * failure, to an optional listener on the main thread. renewBook assembles the URL from six
 * values, creates the request with the caller's cookie and launches it at once, and each
 * connection gets the cookie header via CookieHelper. onResult treats a non-OK code as a cancel
 * with status -1 and a body ExpiryData cannot parse as a cancel with its parsed status and
 * message. Otherwise it passes the parsed ExpiryData on.
 */
package app.libapi

import android.net.Uri
import androidx.annotation.MainThread
import app.action.CookieHelper
import app.http2.AsyncHttpApi
import app.http2.HttpMethodApi
import app.http2.HttpUrlApi
import app.http2.TaskResult
import app.library2.ExpiryData
import app.util3.AppContext
import base.BaseActivity
import java.net.HttpURLConnection

/**
 * 续借借阅记录中的书籍
 */
class RenewBookRequest private constructor(
    act: BaseActivity<*>, val libUid: String,
    val cookieValue: String, val listener: RenewBookListener?
) : HttpMethodApi<BaseActivity<*>>(act) {

    override fun configureConnection(connection: HttpURLConnection) {
        // 添加请求头参数
        CookieHelper.setCookie(connection, libUid, cookieValue)
    }

    @MainThread
    override fun onCanceled(message: String?) {
        listener?.logInfo(message)
    }

    @MainThread
    override fun onResult(result: TaskResult) {
        if (result.code != AppContext.OK) {
            listener?.handleCanceled(-1, result.messageOrNull)
            return
        }

        // A fresh ExpiryData is filled from the body; on failure, its status and message are
        // whatever the parse left.
        val jsonRenewBook = ExpiryData()
        if (!jsonRenewBook.fromJsonCont2(result.body)) {
            listener?.handleCanceled(jsonRenewBook.status, jsonRenewBook.message)
            return
        }
        listener?.onRenewBookSuccess(jsonRenewBook)
    }

    interface RenewBookListener : AsyncHttpApi.Callback {
        @MainThread
        fun onRenewBookSuccess(expiryData: ExpiryData)
    }

    companion object {

        @JvmStatic
        fun renewBook(
            act: BaseActivity<*>, libUid: String, acct: String,
            sort: String, lid: Int, iid: Int, isp: String,
            cookieValue: String, listener: RenewBookListener?
        ) {
            // Replace binds tighter than +, so only the path template is substituted before
            // joining the base. Values go in verbatim, the account percent-encoded, in uid, account,
            // sort, lid, iid, isp order.
            val url = "https://reading.library.example/libService/user/renewBook"+
                      "/[uid]/[account]/[sort]/[lid]/[iid]/[isp]"
                .replace("[uid]", libUid)
                .replace("[account]", Uri.encode(acct))
                .replace("[sort]", sort)
                .replace("[lid]", lid.toString())
                .replace("[iid]", iid.toString())
                .replace("[isp]", isp)

            // Built with the single-argument superclass constructor, so unlike addFavorite no
            // loading message or further argument is passed.
            RenewBookRequest(act, libUid, cookieValue, listener)
                .apply { delayMillis = AppContext.NO_DELAY }
                .launch2(
                    HttpUrlApi.Params(
                        url,
                        null,
                        2
                    )
                )
        }
    }
}
