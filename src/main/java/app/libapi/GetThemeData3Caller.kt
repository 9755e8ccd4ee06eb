/*
 * Fetches one page of products for a theme tag; the query always asks for time order, descending.
 * fetchThemeData3 fills the URL from a Badge (library uid, theme id, tag id, page size, page).
 * onResult parses the body into ProductListData. The Badge serves as paging state: it is advanced
 * after a full page and returned with the result, so passing it back to fetchThemeData3 requests
 * the next page.
 */
package app.libapi

import androidx.annotation.MainThread
import base.BaseActivity
import app.http2.AsyncHttpApi
import app.http2.HttpFetchTask
import app.http2.TaskResult
import app.library2.ProductListData
import model.Badge

// 取得產品列表
class GetThemeData3Caller private constructor(act : BaseActivity<*>?, val themeData3Para : Badge,
                          val callback: GetThemeData3Callback?) : HttpFetchTask<BaseActivity<*>>(act) {

    interface GetThemeData3Callback : AsyncHttpApi.Callback
    {
        // 第二個參數, 是否超過一頁, 如果是false, 代表是最後一页
        @MainThread
        fun onThemeData3Loaded(jsonThemeData : ProductListData?, hasMore : Boolean, paraThemeData3 : Badge)
    }

    @MainThread
    override fun onCanceled(s: String?) {
        callback?.logInfo( s)
    }

    @MainThread
    override fun onResult(e: TaskResult) {
        // A nonzero task code is reported as -1; no parsing is attempted.
        if (e.code != 0) {
            callback?.handleCanceled(-1, e.messageOrNull)
            return
        }
        var jsonConfig = ProductListData()
        if (jsonConfig.fromJsonCont2(e.body) == false) { // 正常連線 但讀取失敗或內容異常
            // The parse failed, so the status and message read from the partially parsed object
            // are passed on.
            callback?.let{cb->
                val code = jsonConfig.status
                val msg = jsonConfig.message
                cb.handleCanceled(code, msg)
            }
            return
        }
        // 不足一頁就代表最後一頁
        val hasMore = jsonConfig.productList.size>=themeData3Para.max
        if(hasMore)
        {
            // The Badge is changed in place before the callback runs, so the caller already sees
            // the advanced page.
            themeData3Para.advance()
        }
        callback?.onThemeData3Loaded(jsonConfig, hasMore, themeData3Para)
    }

    companion object {
        @JvmStatic
        fun fetchThemeData3(act : BaseActivity<*>?, themeData3Para : Badge,
                            callback : GetThemeData3Callback?) {

            val url = "https://library.example/libService/getThemeData/[uid]/[themeId]/[tagId]"+
                    "?amount=[amount]&orderby=time&page=[page]&type=desc"
            // libUid, themeId and tagId go in without URL encoding.
            val urlStr = url.replace("[uid]", themeData3Para.libUid)
                    .replace("[themeId]", themeData3Para.themeId.toString())
                    .replace("[tagId]", themeData3Para.tagId.toString())
                    .replace("[amount]" , themeData3Para.getMaxString())
                    .replace("[page]" , themeData3Para.getCurrentString())
            val apiCaller = GetThemeData3Caller(act, themeData3Para, callback)
            apiCaller.delayMillis =0
            apiCaller.launch2(HttpFetchTask.UrlRequest(urlStr), null);
        }
    }
}
