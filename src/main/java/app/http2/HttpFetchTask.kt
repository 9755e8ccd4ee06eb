/*
 * Fetches the text at a request's URL inside a coroutine and reports every outcome as a TaskResult
 * instead of throwing. The codes are 0 with the body on success, -1 with no request, -2 for a bad
 * URL, -3 to -5 for timeout, unknown host and refused connection, -6 for cancellation, and
 * Int.MIN_VALUE for anything else. Each connection is wrapped by
 * FirebasePerfUrlConnection.instrument and passed to configureConnection before use. isActive is
 * checked between the blocking steps, so a canceled job returns -6 at the next check.
 */
package app.http2

import android.content.Context
import androidx.annotation.RequiresPermission
import app.util.TaggedValue
import app.util5.inputStreamToString3
import app.util5.logError
import app.util5.logInfo
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import javax.net.ssl.HttpsURLConnection

abstract class HttpFetchTask<C : Context>(context: C?) : AsyncHttpApi<C, HttpFetchTask.UrlRequest, TaskResult>(context) {


    /**
     * The URL parse has its own catch; after it, exceptions are turned into result codes by the
     * catch blocks at the end.
     */
    @RequiresPermission("android.permission.ACCESS_NETWORK_STATE")
    override suspend fun CoroutineScope.doInBackground2(): TaskResult {
        val coroutineScope = this
        val FNAME = "${javaClass.name}.prtDoInBackground()"
        // param is read once, so the null check and every later use see the same request.
        val para = param
        return when {
            para == null -> TaskResult(-1, "$FNAME: para?.url == null.")
            else -> when {
                !coroutineScope.isActive -> TaskResult(-6, "$FNAME: Job canceled (1)")
                else -> {
                    var url: URL
                    try {
                        url = URL(para.value)
                    } catch (e: MalformedURLException) {
                        return TaskResult(-2, "$FNAME: e = $e")
                    }
                    try {
                        val body: String?
                        when {
                            !coroutineScope.isActive -> return TaskResult(-6, "$FNAME: Job canceled (2)")
                            else -> {
                                var conn = FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpURLConnection
                                configureConnection(conn)
                                val isSSL = conn is HttpsURLConnection
                                when {
                                    !coroutineScope.isActive -> return TaskResult(-6, "$FNAME: Job canceled (3)")
                                    else -> {
                                        // Reading a header makes HttpURLConnection send the
                                        // request, so the first network exchange, and any timeout
                                        // or host error, happens here.
                                        val redirect = conn.getHeaderField("Location") // location reides in http response's [Location] header.
                                        when {
                                            // Only a 3xx with a Location header is followed, and
                                            // only one hop: the second connection's own status is
                                            // read below without checking for another redirect.
                                            redirect != null && conn.responseCode in 300..399 -> {
                                                logInfo("$FNAME: redirect = $redirect")
                                                when {
                                                    !coroutineScope.isActive -> return TaskResult(-6, "$FNAME: Job canceled (4)")
                                                    else -> {
                                                        // A relative Location such as /next has no protocol,
                                                        // so this throws MalformedURLException, which lands
                                                        // in the generic catch as Int.MIN_VALUE.
                                                        url = URL(redirect)
                                                        when {
                                                            !coroutineScope.isActive -> return TaskResult(-6, "$FNAME: Job canceled (5)")
                                                            else -> {
                                                                // The first connection is released before the second
                                                                // is opened.
                                                                conn.disconnect()
                                                                conn = FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpURLConnection
                                                                configureConnection(conn)
                                                                val isSsl = conn is HttpsURLConnection
                                                                when {
                                                                    !coroutineScope.isActive -> return TaskResult(-6, "$FNAME: Job canceled (6)")
                                                                    else -> conn.connect()
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // A non-200 status is only logged and the body is still
                                        // read; for statuses of 400 and above getInputStream
                                        // throws, which ends in the generic catch.
                                        val ret = conn.responseCode
                                        when (ret) {
                                            200 -> {}
                                            else -> {
                                                logError("$FNAME: retCode = $ret")
                                                logError("$FNAME: conn.responseMessage = ${conn.responseMessage}")
                                            }
                                        }
                                        when {
                                            !coroutineScope.isActive -> return TaskResult(-6, "Job canceled (7)")
                                            else -> {
                                                val stream = conn.inputStream
                                                body = inputStreamToString3(stream)
                                                conn.disconnect()
                                            }
                                        }
                                        TaskResult(0, null, body)
                                    }
                                }
                            }
                        }
                    } catch (e: SocketTimeoutException) {
                        TaskResult(-3, "$FNAME: e = $e")
                    } catch (e: UnknownHostException) {
                        TaskResult(-4, "$FNAME: e = $e")
                    } catch (e: ConnectException) {
                        TaskResult(-5, "$FNAME: e = $e")
                    } catch (e: CancellationException) {
                        val str = "$FNAME: e = $e"
                        logError(str)
                        TaskResult(-6, str)
                    } catch (e: Exception) {
                        logError("$FNAME: e = $e")
                        TaskResult(Int.MIN_VALUE, "$FNAME: e = $e")
                    }
                }
            }
        }
    }

    /**
     * Wraps the URL string that doInBackground2 reads back from param.
     */
    class UrlRequest(url: String) : TaggedValue(url, 3)
}
