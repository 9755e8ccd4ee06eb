/*
 * Defines the abstract dispatcher that serves as a coroutine context's ContinuationInterceptor. It
 * wraps each intercepted continuation in a DispatchedContinuation bound to itself and leaves
 * actually running blocks to subclasses through dispatch. The companion Key makes lookups by
 * either ContinuationInterceptor or the dispatcher's own key resolve to the same element, which
 * get and minusKey rely on.
 */
package coroutines

import debug.hexAddress
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.AbstractCoroutineContextKey
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.getPolymorphicElement
import kotlin.coroutines.minusPolymorphicKey

/**
 * Base class to be extended by all coroutine dispatcher implementations.
 *
 * 一般dispatchers都是繼承Dispatcher，例如 MainDispatcherBase() ；
 * 至於扮演Coroutine.Element這個區塊，其中的遊戲規則僅僅是把key指定成`ContinuationInterceptor」，
 * 這是dispatchers的固定模式。
 */
@OptIn(ExperimentalStdlibApi::class)
public abstract class CoroutineDispatcher
    : AbstractCoroutineContextElement(ContinuationInterceptor), ContinuationInterceptor
{

    public abstract fun dispatch(context: CoroutineContext, block: Runnable) : Unit;

    // Every dispatcher except Unconfined asks to be dispatched by default, and subclasses may
    // override this.
    open fun isDispatchNeeded(context: CoroutineContext): Boolean { return this !is Unconfined; };

    /**
     * Polymorphic key: matches [ContinuationInterceptor] and casts the element to [CoroutineDispatcher].
     */
    @OptIn(ExperimentalStdlibApi::class)
    public companion object Key :
        AbstractCoroutineContextKey<ContinuationInterceptor, CoroutineDispatcher>(
            ContinuationInterceptor,
            { it as? CoroutineDispatcher }
        )

    public final override fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T>
            = DispatchedContinuation(this, continuation);

    public override fun releaseInterceptedContinuation(continuation: Continuation<*>) {
        // Detach the reusable cancellable continuation from its parent
        val reusable = (continuation as DispatchedContinuation<*>)._reusableCancellableContinuation;
        val cancellable = reusable as? CancellableContinuationImpl<*>;
        if (cancellable != null) {
            (cancellable._parentHandle as DisposableHandle?)?.dispose();
            // After the parent handle is disposed, it is swapped for the no-op handle so a later
            // dispose does nothing.
            cancellable._parentHandle = NonDisposableHandle;
        }
    }

    public override operator fun <E : CoroutineContext.Element>
        get(key: CoroutineContext.Key<E>): E?
    {
        // When a lookup uses Key, this element is returned only if the companion's cast to
        // CoroutineDispatcher succeeds.
        return getPolymorphicElement(key);
    }

    public override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        return minusPolymorphicKey(key);
    }

    override fun toString(): String = "${javaClass.simpleName}@${hexAddress}"
}
