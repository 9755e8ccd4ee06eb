/*
 * Exposes the library's Default dispatcher as a static field for Java callers.
 */
package coroutines

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

object DispatcherHolder {

  @JvmField
  val DefaultDispatcher : CoroutineDispatcher = Dispatchers.Default;
}
