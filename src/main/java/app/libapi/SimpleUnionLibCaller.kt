/*
 * Handles the GetLibUnionCaller reply for a screen. On success it starts SelUnionLibAct with the
 * union's uid, the loaded library list and the given mode. On failure it shows a snackbar on the
 * activity, anchored to the view the activity supplies if it implements ViewProvider. When the
 * activity is gone, nothing happens either way.
 */
package app.libapi

import base.BaseActivity
import com.galmebex.dp.books.lib.android.R
import com.galmebex.dp.books.lib.android.store.lib.SelUnionLibAct
import app.library.LibraryItem
import app.library3.LibraryListResponse
import app.model3.ViewProvider
import app.ui2.showSnackbarMsg
import app.util5.logInfo
import ref.ActivityHolder

open class SimpleUnionLibCaller<A:BaseActivity<*>>(act: A, val unionLib : LibraryItem,
                                                   val mode  : Int) : GetLibUnionCaller.GetLibUnionCallback
{
    val actRef = ActivityHolder(act)

    override fun handleCanceled(i: Int, s: String?) {
        val atv = actRef.get() ?: return
        // An activity that is not a ViewProvider gets a log line and a null anchor, so the
        // snackbar still appears, but without an anchor view.
        val anchorView = if(atv is ViewProvider) {
            (atv as ViewProvider).getAnchorView() // 取得作為SnackBar彈跳的基準view
        }
        else {
            logInfo("Activity.getRootView(): !(this is Interface.IGetRootView)")
            logInfo("Activity.getRootView(): this = $atv")
            null
        }
        showSnackbarMsg(atv, anchorView, s, R.drawable.icon_remind_notice)
    }

    override fun onUnionLoaded(jsonLibUnion1: LibraryListResponse) {
        launchSelUnion(jsonLibUnion1)
    }

    override fun logInfo(s: String?) {
        app.util5.logInfo("HttpApiGetLibUnion1Caller.onCanceled(): msg = $s")
    }

    fun launchSelUnion(jsonLibUnion1 : LibraryListResponse) : A?
    {
        // Returns null and starts nothing if the activity has been released; otherwise it returns
        // the activity that started the screen.
        val at = actRef.get() ?: return null
        SelUnionLibAct.start(at, unionLib.uid, jsonLibUnion1, mode)
        return at
    }
}
