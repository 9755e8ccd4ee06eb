/*
 * Provides a do-nothing handle: dispose has no effect and tryCancel always returns false.
 */
package coroutines

internal object NonDisposableHandle : DisposableHandle, ChildHandle {

    override fun dispose() {}

    override fun tryCancel(cause: Throwable): Boolean = false

    override fun toString(): String = "NonDisposableHandle"
}
