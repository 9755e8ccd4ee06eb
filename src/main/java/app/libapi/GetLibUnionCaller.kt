/*
 * Fetches the list of libraries in one union and delivers the parsed LibraryListResponse to a
 * GetLibUnionCallback, such as SimpleUnionLibCaller. A transport failure reports -1 with the
 * task's message. A parse failure reports the server's status and message. Success calls
 * onUnionLoaded.
 */
package app.libapi

import androidx.annotation.MainThread
import base.BaseActivity
import app.http2.AsyncHttpApi
import app.http2.HttpFetchTask
import app.http2.TaskResult
import app.library3.LibraryListResponse

class GetLibUnionCaller private constructor(a : BaseActivity<*>?, val callback: GetLibUnionCallback?) : HttpFetchTask<BaseActivity<*>>(a) {
    interface GetLibUnionCallback : AsyncHttpApi.Callback
    {
        @MainThread
        fun onUnionLoaded(jsonLibUnion : LibraryListResponse)
    }

    @MainThread
    override fun onCanceled(s: String?) {
        callback?.logInfo(s)
    }

    @MainThread
    override fun onResult(e: TaskResult) {
        if (e.code != 0) {
            callback?.handleCanceled(-1, e.messageOrNull)
            return
        }
        var jsonConfig = LibraryListResponse()
        if (jsonConfig.fromJsonCont2(e.body) == false) { // 正常連線 但讀取失敗或內容異常
            callback?.let {cb->
                val code = jsonConfig.status
                val msg = jsonConfig.message
                cb.handleCanceled(code, msg)
            }
            return
        }
        callback?.onUnionLoaded(jsonConfig)
    }
    companion object {
        @JvmStatic
        fun fetchUnion(act: BaseActivity<*>?, unionId: String, callback: GetLibUnionCallback?) {
            var urlStr = "https://library.example/libService/getLibraryUnion/[unionId]"
            // The union id is inserted as plain text, with no URL encoding.
            urlStr = urlStr.replace("[unionId]", unionId)
            val apiCaller = GetLibUnionCaller(act, callback)
            apiCaller.delayMillis =0
            // No dispatcher is passed, so the task runs with whatever launch2 uses for null.
            apiCaller.launch2(HttpFetchTask.UrlRequest(urlStr), null);
        }
    }
}
