/*
 * Runs one background HTTP task per launch2 call and delivers its result on the main thread.
 * launch2 stores the parameter and may show a progress dialog. It then starts a coroutine that
 * waits delayMillis, runs the subclass's doInBackground2 and posts onResult to the main looper. A
 * cancellation posts onCanceled instead. Subclasses supply the work and the result handler, and
 * may override configureConnection and onCanceled.
 */
package app.http2

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import app.ui.common.ProgressDialogController
import app.util5.logError
import app.util5.logWarn
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

abstract class AsyncHttpApi<C: Context, Para, out R: TaskResult> {
	/**
	 * The context is held weakly, so a collected context only means no dialog is shown.
	 */
	val contextRef: WeakReference<C>
	protected var param: Para? = null

	val loadingMessage: String?
	var delayMillis: Long = 0
	@JvmField var loadingDialog: ProgressDialogController? = null

	constructor(context: C?, loadingMessage: String? = null) {
		contextRef = WeakReference(context)
		this.loadingMessage = loadingMessage
	}

	@WorkerThread
	abstract suspend fun CoroutineScope.doInBackground2(): @kotlin.UnsafeVariance R
	@MainThread
	abstract fun onResult(result: @kotlin.UnsafeVariance R)

	@MainThread
	fun launch2(param: Para, dispatcher: CoroutineDispatcher? = null) {
		// Stored before the coroutine starts because doInBackground2 reads it from this field.
		this.param = param
		val tag = "${javaClass.name}.launch()"

		// The progress dialog is shown only while the context is still alive and loadingMessage is
		// non-null.
		contextRef.get()?.let { context ->
			loadingMessage?.let { message ->
				loadingDialog = ProgressDialogController().apply { show(context, message) }
			}
		}
		// GlobalScope ties the job to no lifecycle, so it keeps running after the caller goes
		// away.
		GlobalScope.launch(dispatcher ?: Dispatchers.Default) {
			try {
				if (delayMillis > 0L) delay(delayMillis)
				val result = this@launch.doInBackground2()
				// Posting to the main looper runs the dialog dismissal and onResult on the UI
				// thread, as their annotations require.
				Handler(Looper.getMainLooper()).post {
					loadingDialog?.dismiss()
					onResult(result)
				}
			} catch (ex: CancellationException) {
				val value = "$tag: e = $ex"
				// Only logged when there was no delay; the onCanceled callback is posted either
				// way.
				if (delayMillis <= 0L) logError(value)
				Handler(Looper.getMainLooper()).post {
					loadingDialog?.dismiss()
					onCanceled(value)
				}
			} catch (ex: Exception) {
				// Other exceptions are only logged, and no main-thread callback is posted.
				logError("$tag: e = $ex")
			}
		}
	}
	/**
	 * Hook that HttpUrlApi calls on the fresh connection before setting the method and writing the
	 * body.
	 */
	@Suppress("UNUSED_PARAMETER")
	@WorkerThread
	open fun configureConnection(connection: HttpURLConnection) {}
	
	interface Callback {
		@MainThread
		fun handleCanceled(code: Int, msg: String?)
		@MainThread
		fun logInfo(msg: String?)
	}
	
	/**
	 * The default only logs a warning; subclasses override it to react to cancellation.
	 */
	@MainThread
	open fun onCanceled(msg: String?) {
		logWarn("${javaClass.name}.prtOnCanceled(): msg = $msg")
	}
}
