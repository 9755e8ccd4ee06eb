/*
 * Fetches library data from one fixed endpoint and hands the parsed LibraryResult to a
 * GetLibDataCallback, which BaseLibDataCaller implements. A failed transfer reaches handleCanceled
 * with code -1. A body that fails to parse passes on the server's status and message instead.
 * Cancellation is forwarded to logInfo.
 */
package app.libapi

import androidx.annotation.MainThread
import base.BaseActivity
import app.http2.AsyncHttpApi
import app.http2.HttpFetchTask
import app.http2.TaskResult
import kotlinx.coroutines.CoroutineDispatcher
import app.library2.LibraryResult

// 取得圖書館資料
class GetLibDataCaller private constructor(a : BaseActivity<*>?, val callback: GetLibDataCallback?) :
                                                    HttpFetchTask<BaseActivity<*>>(a) {
    interface GetLibDataCallback : AsyncHttpApi.Callback
    {
        @MainThread
        fun onLibDataLoaded(jsonLibData : LibraryResult)
    }

    @MainThread
    override fun onCanceled(s: String?) {
        callback?.logInfo(s)
    }

    @MainThread
    override fun onResult(e: TaskResult) {
        // Any nonzero task code counts as failure and stops here before parsing.
        if (e.code != 0) {
            callback?.handleCanceled(-1, e.messageOrNull)
            return
        }
        var jsonConfig = LibraryResult()
        if (jsonConfig.fromJsonCont2(e.body) == false) { // 正常連線 但讀取失敗或內容異常
            callback?.let {cb->
                val code = jsonConfig.status
                val msg = jsonConfig.message
                cb.handleCanceled( code, msg)
            }
            return
        }
        // Only a body that parsed successfully reaches onLibDataLoaded.
        callback?.onLibDataLoaded(jsonConfig)
    }
    companion object {
        @JvmStatic
        fun fetchLibData(a: BaseActivity<*>?, callback: GetLibDataCallback?, coroutineContext : CoroutineDispatcher?) {
            val urlStr = "https://library.example/libService/getLibData/new"
            val apiCaller = GetLibDataCaller(a, callback)
            apiCaller.delayMillis =0
            apiCaller.launch2(HttpFetchTask.UrlRequest(urlStr), coroutineContext)
        }
    }
}
