package coroutines

import java.util.ServiceLoader
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.CoroutineContext

/**
 * Loaded once, using the handler class's own class loader; the list is empty when no providers are
 * registered.
 */
@JvmField
val handlers: List<CoroutineExceptionHandler> =
  ServiceLoader.load(
    CoroutineExceptionHandler::class.java,
    CoroutineExceptionHandler::class.java.classLoader
  ).toList()

fun handleCoroutineException(context: CoroutineContext, exception: Throwable) {
  // use handlers if available
  handlers.forEach { handler ->
    try {
      handler.handleException(context, exception)
    } catch (t: Throwable) {
      // use current thread's UncaughtExceptionHandler if handler itself throws exception
      val currentThread = Thread.currentThread()
      // An exception rethrown by the handler is passed on unchanged; any other failure is wrapped,
      // with the original attached as suppressed.
      currentThread.uncaughtExceptionHandler.uncaughtException(
        currentThread, if (exception === t) exception else {
          RuntimeException("Exception while trying to handle coroutine exception", t)
            .also { it.addSuppressed(exception) }
        }
      )
    }
  }

  // then always pass the exception to the current thread's UncaughtExceptionHandler
  Thread.currentThread().let {
    // This runs even when every handler succeeded.
    it.uncaughtExceptionHandler.uncaughtException(it, exception)
  }
}
