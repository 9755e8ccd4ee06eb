/*
 * Fetches one page of a user's favorites. fetchFavorites fills the URL from a ResponseInfo
 * (business id, encoded account, page size, page number) and launches the task on the given
 * dispatcher. configureConnection then adds the login cookie, and onResult parses the body into a
 * FavDataList. The same ResponseInfo is shared paging state: onResult advances it after a full
 * page and hands it back, so the caller can pass it to fetchFavorites again for the next page.
 */
package app.libapi

import android.net.Uri
import app.action.CookieHelper
import androidx.annotation.MainThread
import base.BaseActivity
import app.http2.AsyncHttpApi
import app.http2.HttpFetchTask
import app.http2.TaskResult
import kotlinx.coroutines.CoroutineDispatcher
import app.library2.FavDataList
import model.ResponseInfo
import java.net.HttpURLConnection

// 取得書籤
class GetFavCaller private constructor(act : BaseActivity<*>?, val favPara : ResponseInfo,
                   val callback: GetFavCallback?) : HttpFetchTask<BaseActivity<*>>(act) {

    interface GetFavCallback : AsyncHttpApi.Callback
    {
        @MainThread
        fun onFavoritesLoaded(favDataList : FavDataList?,
                              hasMore : Boolean, favPara : ResponseInfo)
    }

    override fun configureConnection(connection: HttpURLConnection) {
        // The cookie is added only when favPara.cookieValue is non-null. Otherwise the request goes
        // out with no cookie.
        var optCookieValue = favPara.cookieValue
        if(optCookieValue !=null){
            CookieHelper.setCookie(connection, favPara.businessId, optCookieValue)
        }


    }

    @MainThread
    override fun onCanceled(s: String?) {
        callback?.logInfo( s)
    }

    @MainThread
    override fun onResult(e: TaskResult) {
        // A nonzero transport code is always reported as -1 with the task's message; the server's
        // own status never reaches the callback on this path.
        if (e.code != 0) {
            callback?.handleCanceled( -1, e.messageOrNull)
            return
        }
        var jsonConfig = FavDataList(favPara.businessId, favPara.account)
        // The connection worked but parsing failed; the status and message read from the parsed
        // object are passed on instead of -1.
        if (jsonConfig.fromJsonCont2(e.body) == false) { // 正常連線 但讀取失敗或內容異常
            callback?.let {cb->
                val code = jsonConfig.status
                val msg = jsonConfig.message
                cb.handleCanceled(code, msg)
            }
            return
        }
        // 不足一頁就代表最後一頁
        val hasMore = (jsonConfig.favorites.size) >= favPara.max
        if (hasMore)
        {
            // advance changes favPara in place before the callback, so the callback already
            // receives the parameters for the following page.
            favPara.advance()
        }
        callback?.onFavoritesLoaded( jsonConfig, hasMore, favPara)
    }
    companion object{
        @JvmStatic
        fun fetchFavorites(act : BaseActivity<*>?, getFavData : ResponseInfo,
                           callback : GetFavCallback?, coroutineContext : CoroutineDispatcher?) : GetFavCaller?
        {
            val url = "https://library.example/libService/user/getFavorite/[uid]/[account]/"+
                "?amount=[amount]&page=[page]"
            // The business id goes in unencoded; only the account is percent-encoded.
            val urlStr = url.replace("[uid]", getFavData.businessId)
                .replace("[account]", Uri.encode(getFavData.account))
                .replace("[amount]", getFavData.getMaxString())
                .replace("[page]", getFavData.getCurrentString())
            val apiCaller: GetFavCaller = GetFavCaller(act, getFavData, callback)
            apiCaller.delayMillis =0
            apiCaller.launch2(HttpFetchTask.UrlRequest(urlStr), coroutineContext)
            // The task is returned so the caller can keep a handle to the running request.
            return apiCaller
        }
    }
}
