/*
 * Interface for objects that expose a coroutine context property.
 */
package coroutines

import kotlin.coroutines.CoroutineContext

interface HasContext {

  val context: CoroutineContext;
}
