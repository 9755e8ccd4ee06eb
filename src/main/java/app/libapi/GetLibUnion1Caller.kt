/*
 * Requests union configuration data; there is no factory here, so a caller builds the task with
 * its public constructor and launches it. onResult parses the body into a UnionConfig. Failures go
 * to handleCanceled as in the other callers. On success the union entries are only written to the
 * debug log, and no callback method is called.
 */
package app.libapi

import android.util.Log
import androidx.annotation.MainThread
import base.BaseActivity
import app.http2.AsyncHttpApi
import app.http2.HttpFetchTask
import app.http2.TaskResult
import app.library3.UnionConfig

// 取得資料
class GetLibUnion1Caller(a : BaseActivity<*>, val callback: Union1Callback?) :
                                                 HttpFetchTask<BaseActivity<*>>(a) {
    /**
     * Declares no methods of its own; the only callback methods used are those inherited from
     * AsyncHttpApi.Callback.
     */
    interface Union1Callback : AsyncHttpApi.Callback

    @MainThread
    override fun onCanceled(s: String?) {
        callback?.logInfo(s)
    }

    @MainThread
    override fun onResult(e: TaskResult) {
        if (e.code != 0) {
            callback?.let {cb->
            cb.handleCanceled(-1, e.messageOrNull)
            }
            return
        }
        var jsonConfig = UnionConfig()
        if (jsonConfig.fromJsonCont2(e.body) == false) { // 正常連線 但讀取失敗或內容異常
            callback?.let {cb->
                val code = jsonConfig.status
                val msg = jsonConfig.message
                cb.handleCanceled(code, msg)
            }
            return
        }

        // The logging runs only when a callback was given, even though the callback itself is not
        // used inside the block.
        callback?.let {cb->
            var tag = "Sam-T"
            Log.d(tag, "PrvHttpApiGetLibUnion1Caller.onResult()" + ": ========")
            // Logs the list's class name, its size and then each entry, framed by separator lines.
            val problemList : UnionConfig.UnionEntryList = jsonConfig.unions

            Log.d(tag, "PrvHttpApiGetLibUnion1Caller.onResult()" + ": <<"+ UnionConfig.UnionEntryList::class.java.simpleName+">>");
            Log.d(tag, "PrvHttpApiGetLibUnion1Caller.onResult()" + ": size() = " + problemList.size);
            for(union in problemList){
                Log.d(tag, "PrvHttpApiGetLibUnion1Caller.onResult()" + ": Union = " + union);

            }

            Log.d(tag, "PrvHttpApiGetLibUnion1Caller.onResult()" + ": ========")
        }
    }
}
