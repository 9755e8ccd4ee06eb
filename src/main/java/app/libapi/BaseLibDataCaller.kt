/*
 * Base callback for the library-data request that holds the calling activity in an ActivityHolder
 * and, when enableTrace is true, owns a private single-thread coroutine dispatcher. Each of the
 * three callback methods first calls cancelTask to close that dispatcher. onLibDataLoaded then
 * stores the reply text in the app under "apiResultLibData". Subclasses that override these
 * methods must call super, or the dispatcher stays open.
 */
package app.libapi

import android.view.View
import androidx.annotation.CallSuper
import androidx.annotation.MainThread
import base.BaseActivity
import com.galmebex.dp.books.lib.android.R
import com.galmebex.dp.books.lib.android.app.App
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.newSingleThreadContext
import app.library2.LibraryResult
import app.util3.AppContext
import app.ui2.showSnackbarMsg
import app.util5.logError
import app.util5.logInfo
import ref.ActivityHolder
import java.util.Date

open class BaseLibDataCaller<A:BaseActivity<App>>(activity:A?, enableTrace: Boolean) :
    GetLibDataCaller.GetLibDataCallback
{
    @JvmField
    val actRef = ActivityHolder(activity)
    var trace : ExecutorCoroutineDispatcher? = null

    init {
        val traceName = this::class.java.getSimpleName()
        // The thread name is the simple class name, a dash and the current time in the app's date
        // format; with enableTrace false, no dispatcher is created at all.
        trace = if(enableTrace) newSingleThreadContext(
                                            traceName+"-" + AppContext.dateFormatter.dateFormat.format(Date())) else null
    }

    @CallSuper
    @MainThread
    override fun handleCanceled(i: Int, errMsg: String?) {
        cancelTask()
    }

    @CallSuper
    @MainThread
    override fun onLibDataLoaded(jsonLibData : LibraryResult) {
        cancelTask()
        // If the holder no longer yields an activity, the reply is not saved.
        val at = actRef.get() ?: return
        at.app.saveString("apiResultLibData", jsonLibData.content)
    }

    @CallSuper
    @MainThread
    override fun logInfo(s: String?) {
        cancelTask()
        app.util5.logInfo("HttpApiGetLibDataCaller.onCanceled(): msg = $s")
    }

    fun cancelTask(){
        // Closing and then nulling makes repeat calls harmless: a second call finds null and does
        // nothing.
        trace?.close()
        trace = null
    }

    @MainThread
    fun showErrorSnackbar(anchorView: View?, errMsg: String) {
        val actName = this::class.java.getSimpleName()
        logError("$actName.prtOnErrorLogAndSnackbar(): errMsg = $errMsg")
        // The error is still logged when the activity is gone; only the snackbar is skipped.
        val act = actRef.get() ?: return
        showSnackbarMsg(act, anchorView, errMsg, R.drawable.icon_remind_notice)
    }

}
