/*
 * Sends one HTTP request, with the method chosen by the subclass, and returns the response body in
 * a TaskResult. doInBackground2 reads the URL and the body from param and opens an instrumented
 * connection. It lets configureConnection adjust the connection, writes the body as UTF-8 and then
 * reads the response. Failures map to negative codes. Cancellation is checked between steps, so a
 * cancelled job returns -6 early.
 */
package app.http2

import android.content.Context
import androidx.annotation.RequiresPermission
import app.util5.inputStreamToString3
import app.util5.logError
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.io.BufferedOutputStream
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownHostException
import java.nio.charset.StandardCharsets
import java.util.concurrent.CancellationException
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

abstract class HttpUrlApi<C: Context>: AsyncHttpApi<C, HttpUrlApi.Params, TaskResult> {
	abstract val httpMethod: String
	class Params(url: String, name: String?, type: Int): NamedUrl(url, name, type)
	
	constructor(context: C?, loadingMessage: String? = null) : super(context, loadingMessage)
	
	@RequiresPermission("android.permission.ACCESS_NETWORK_STATE")
	override suspend fun CoroutineScope.doInBackground2(): TaskResult {
		val tag = "${javaClass.name}.prtDoInBackground()"
		/**
		 * A missing parameter yields code -1, and a URL that cannot be parsed yields -2.
		 */
		val _strings = this@HttpUrlApi.param ?: return TaskResult(
			-1, "$tag: para == null."
		)

		// Create URL
		if (!isActive) return TaskResult(-6,
			"$tag: Job canceled (1)")
		val endpoint: URL
		try {
			endpoint = URL(_strings.value)
		} catch (e: MalformedURLException) {
			return TaskResult(-2, "$tag: e = $e")
		}
		// Create connection
		val payload: String
		var openedConn: HttpURLConnection? = null
		try {
			if (!isActive) return TaskResult(-6,
				"$tag: Job canceled (2)")
			// FirebasePerfUrlConnection.instrument wraps the connection so performance monitoring
			// records the request.
			val connection = FirebasePerfUrlConnection.instrument(endpoint.openConnection()) as
					HttpURLConnection
			openedConn = connection
			return connection.run {
				configureConnection(this)
				val isHttpsConn = this is HttpsURLConnection
				requestMethod = this@HttpUrlApi.httpMethod
				// A null name sends an empty body.
				payload = _strings.name ?: ""
				
				doOutput = true
				// A chunk length of 0 makes the platform pick its default chunk size, so the body
				// length need not be known ahead.
				setChunkedStreamingMode(0)
				val streamOut = BufferedOutputStream(outputStream)
				val buffWriter = OutputStreamWriter(streamOut, StandardCharsets.UTF_8)
				if (!isActive) return TaskResult(-6,
					"$tag: Job canceled (4)")
				buffWriter.write(payload)
				if (!isActive) return TaskResult(-6,
					"$tag: Job canceled (5)")
				buffWriter.flush()
				
				// Read response like this
				when (val retCode = responseCode) {
					// A status other than 200 is only logged; the request still ends with code 0
					// and the body.
					HttpURLConnection.HTTP_OK -> { }
					else -> {
						logError("$tag: retCode = $retCode")
						logError("$tag: conn.responseMessage = ${responseMessage}")
					}
				}
				if (!isActive) return TaskResult(-6,
					"$tag: Job canceled (6)")
				// For status 400 and above the error stream is read, falling back to the input
				// stream when it is null.
				val bodyStr = inputStreamToString3(
					if (responseCode >= 400) errorStream ?: inputStream else inputStream)
				return TaskResult(0, null, bodyStr)
			}
		} catch (e: ConnectException) {
			return TaskResult(-5, "$tag: e = $e")
		} catch (e: UnknownHostException) {
			return TaskResult(-4, "$tag: e = $e")
		} catch (e: SocketTimeoutException) {
			return TaskResult(-3, "$tag: e = $e")
		} catch (e: CancellationException) {
			val message = "$tag: e = $e"
			logError(message)
			return TaskResult(-6, message)
		} catch (e: Exception) {
			logError("$tag: e = $e")
			return TaskResult(
				Int.MIN_VALUE,
				"$tag: e = $e"
			)
		} finally {
			// Runs after every return above, including the early cancellation returns and the
			// exception branches.
			openedConn?.disconnect()
		}
	}
}
