/*
 * Fetches the tag list for one theme of a library and parses it into TagListData. The parsed data
 * goes to a GetThemeDataCallback. The raw reply text is then stored in DrawableCache under a key
 * built from the library uid and theme id. Both values are kept as fields so onResult can build
 * that key once the request finishes.
 */
package app.libapi

import androidx.annotation.MainThread
import base.BaseActivity
import app.http2.AsyncHttpApi
import app.http2.HttpFetchTask
import app.http2.TaskResult
import app.library2.TagListData
import app.ui2.DrawableCache

// 取得主題列表(TagList)
class GetThemeDataCaller private constructor(a : BaseActivity<*>?, val libUid : String,
                         val themeId : Int, val callback : GetThemeDataCallback?)
                                                : HttpFetchTask<BaseActivity<*>>(a) {

    interface GetThemeDataCallback : AsyncHttpApi.Callback
    {
        @MainThread
        fun onThemeDataLoaded(jsonThemeData : TagListData?)
    }


    @MainThread
    override fun onCanceled(s: String?) {
        callback?.logInfo(s)
    }

    @MainThread
    override fun onResult(e: TaskResult) {
        // On a transport failure nothing is cached, and the callback gets -1.
        if (e.code != 0) {
            callback?.handleCanceled( -1, e.messageOrNull)
            return
        }
        var jsonConfig = TagListData()
        if (jsonConfig.fromJsonCont2(e.body) == false) { // 正常連線 但讀取失敗或內容異常
            // A body that fails to parse also leaves the cache untouched.
            callback?.let {cb->
                val code = jsonConfig.status
                val msg = jsonConfig.message
                cb.handleCanceled(code, msg)
            }
            return
        }
        // The callback runs before the reply is cached, so the cache has no entry for this theme
        // while onThemeDataLoaded executes.
        callback?.onThemeDataLoaded(jsonConfig)
        // 依 libUid 與 themeId 快取回傳內容
        val jsonCont = jsonConfig.content
        // With no reply text, nothing is written and any earlier cache entry stays.
        if(jsonCont!=null)
        {
            // A later successful fetch for the same library and theme overwrites this entry.
            DrawableCache.getInstance().set(DrawableCache.buildThemeKey(libUid, themeId), jsonCont)
        }
    }

    companion object {
        @JvmStatic
        fun fetchThemeData(a : BaseActivity<*>?, libUid : String,
                           themeId : Int, callback : GetThemeDataCallback?) {
            // libUid and themeId are inserted without URL encoding.
            val urlStr = ("https://library.example/libService/getThemeData/[uid]/[themeId]"
                                        .replace("[uid]", libUid).replace("[themeId]", themeId.toString()) )
            val apiCaller = GetThemeDataCaller(a, libUid, themeId, callback)
            apiCaller.delayMillis =0
            apiCaller.launch2(HttpFetchTask.UrlRequest(urlStr), null);
        }
    }
}
