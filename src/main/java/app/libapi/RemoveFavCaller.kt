/*
 * Deletes one favorite for the signed-in user. removeFavorite builds the URL from the account's
 * business id, its encoded account name and the item id. It also takes the cookie from the same
 * AccountInfo and launches an HttpMethodApi task that can show the given loading message. onResult
 * parses the reply into a ConfigBase and passes it to onFavRemoved. Failures go to handleCanceled:
 * -1 for a transport error, or the server's status and message when parsing fails.
 */
package app.libapi

import android.net.Uri
import app.model.account.AccountInfo
import app.action.CookieHelper
import androidx.annotation.MainThread
import base.BaseActivity
import app.http2.AsyncHttpApi
import app.http2.HttpMethodApi
import app.http2.HttpUrlApi
import app.http2.TaskResult
import app.library2.ConfigBase
import java.net.HttpURLConnection

// 刪除書籤
class RemoveFavCaller private constructor(act : BaseActivity<*>, val libUid : String,
                      val cookieValue: String, val callback: RemoveFavCallback?, loadingMessage: String?) : HttpMethodApi<BaseActivity<*>>(act, loadingMessage, 0) {

    interface RemoveFavCallback : AsyncHttpApi.Callback
    {
        @MainThread
        fun onFavRemoved(jsonConfig: ConfigBase?)
    }

    /**
     * Here the cookie is a non-null String, so it is set on every request, unlike GetFavCaller,
     * where it is optional.
     */
    override fun configureConnection(connection: HttpURLConnection) {
        CookieHelper.setCookie(connection, libUid, cookieValue)
    }

    @MainThread
    override fun onCanceled(s: String?) {
        callback?.logInfo( s)
    }

    @MainThread
    override fun onResult(e: TaskResult) {
        // A nonzero task code ends the call with -1; onFavRemoved is not reached.
        if (e.code != 0) {
            callback?.handleCanceled( -1, e.messageOrNull)
            return
        }
        var jsonConfig = ConfigBase(4)
        if (jsonConfig.fromJsonCont2(e.body) == false) { // 正常連線 但讀取失敗或內容異常
            callback?.let {cb->
                val code = jsonConfig.status
                val msg = jsonConfig.message
                cb.handleCanceled(code, msg)
            }
            return
        }
        // The parsed reply is passed on so the callback can read the server's status.
        callback?.onFavRemoved(jsonConfig)
    }
    companion object{
        @JvmStatic
        fun removeFavorite(act : BaseActivity<*>, enjoyUser : AccountInfo, iid : Int,
                           callback : RemoveFavCallback?, loadingMessage: String?)
        {
            val url = "https://library.example/libService/user/removeFavorite/[uid]/[account]/[iid]"
            // The placeholders are filled by plain text replacement; only the account is
            // percent-encoded.
            val urlStr = url.replace("[uid]", enjoyUser.businessId)
                .replace("[account]", Uri.encode(enjoyUser.account))
                .replace("[iid]", "" + iid)
            // The cookie is scoped to the same business id that appears in the URL.
            val apiCaller = RemoveFavCaller(act, enjoyUser.businessId,
                enjoyUser.cookieValue, callback, loadingMessage)
            apiCaller.delayMillis =0
            apiCaller.launch2(HttpUrlApi.Params(urlStr, null, 2), null);
        }
    }
}
