/*
 * Sends an add-to-favorites call for one item to the library service and reports the outcome to an
 * optional listener on the main thread. addFavorite builds the URL from the account's business id,
 * encoded account name and item id, then launches the request with the account's cookie and no
 * delay. Each connection gets that cookie header, and onResult sorts the reply into a failed
 * request, an unparsable body or success.
 */
package app.libapi

import android.net.Uri
import androidx.annotation.MainThread
import app.action.CookieHelper
import app.http2.AsyncHttpApi
import app.http2.HttpMethodApi
import app.http2.HttpUrlApi
import app.http2.TaskResult
import app.library2.ConfigBase
import app.model.account.AccountInfo
import app.util3.AppContext
import base.BaseActivity
import java.net.HttpURLConnection

/**
 * 收藏书籍
 */
class AddFavoriteRequest private constructor(
    act: BaseActivity<*>, val libUid: String,
    val cookieValue: String, val listener: AddFavoriteListener?,
    loadingMessage: String
) : HttpMethodApi<BaseActivity<*>>(act, loadingMessage, 1) {

    override fun configureConnection(connection: HttpURLConnection) {
        // 添加请求头参数
        CookieHelper.setCookie(connection, libUid, cookieValue)
    }

    @MainThread
    override fun onCanceled(message: String?) {
        // Cancellation is only logged through the listener, not reported as a failure.
        listener?.logInfo(message)
    }

    @MainThread
    override fun onResult(result: TaskResult) {
        // Any non-OK code is reported with status -1, because no JSON status exists yet.
        if (result.code != AppContext.OK) {
            listener?.handleCanceled(-1, result.messageOrNull)
            return
        }

        // 返回值
        val jsonAddFav = ConfigBase(0)
        // When the body does not parse, the parsed status and message, whatever they hold, go to
        // the listener.
        if (!jsonAddFav.fromJsonCont2(result.body)) {
            listener?.handleCanceled(jsonAddFav.status, jsonAddFav.message)
            return
        }
        listener?.onAddFavoriteSuccess(jsonAddFav)
    }

    interface AddFavoriteListener : AsyncHttpApi.Callback {
        @MainThread
        fun onAddFavoriteSuccess(configBase: ConfigBase)
    }

    companion object {

        @JvmStatic
        fun addFavorite(
            act: BaseActivity<*>,
            enjoyUser: AccountInfo,
            iid: Int,
            listener: AddFavoriteListener?,
            loadingMessage: String,
        ) {
            val libUid = enjoyUser.businessId
            val account = enjoyUser.account
            val cookieValue = enjoyUser.cookieValue
            // Only the path template is substituted before joining the base; the account is
            // percent-encoded while uid and iid go in verbatim.
            val url = "https://reading.library.example/libService/user/addFavorite"+
                      "/[uid]/[account]/[iid]"
                .replace("[uid]", libUid)
                .replace("[account]", Uri.encode(account))
                .replace("[iid]", iid.toString())

            AddFavoriteRequest(act, libUid, cookieValue, listener, loadingMessage)
                .apply { delayMillis = AppContext.NO_DELAY }
                .launch2(
                    HttpUrlApi.Params(
                        url, null, 2
                    )
                )
        }
    }
}
