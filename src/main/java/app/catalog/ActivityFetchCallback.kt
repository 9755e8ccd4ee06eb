/*
 * Hands a finished fetch's URL to an activity: onResult parses the response body into a
 * JsonDataEpBook and calls onUrlReady only when contextRef still yields an activity.
 */
package app.catalog

import android.app.Activity
import app.book.JsonDataEpBook
import app.http2.HttpFetchTask
import app.http2.TaskResult
import app.util3.AppContext

abstract class ActivityFetchCallback<A : Activity>(act: A) : HttpFetchTask<A>(act) {

    abstract fun onUrlReady(act: A, url: String)

    override fun onResult(result: TaskResult) {

        val act = contextRef.get()
        when {
            act == null -> return
            else -> {
                val resp = result.body
                val jsonDataEpBook = JsonDataEpBook.fromJsonCont(resp)
                when {
                    // A body that fails to parse, or a status other than "Y", leaves onUrlReady
                    // uncalled.
                    jsonDataEpBook != null && jsonDataEpBook.status.equals("Y") -> {
                        val url = jsonDataEpBook.url
                        this.onUrlReady(act, url)
                    }
                    else -> {
                        val cxVer = AppContext.clientVersion
                    }
                }
            }
        }
    }
}
