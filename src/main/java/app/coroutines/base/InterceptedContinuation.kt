/*
 * Holds the coroutine context for a continuation and, on release, hands any intercepted wrapper
 * back to that context's interceptor before marking the slot with CompletedContinuation.
 */
package app.coroutines.base

import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

internal abstract class InterceptedContinuation : ContinuationImpl {
    constructor(completion: Continuation<Any?>?) : super(
        completion
    ) {
        // Inherits the completion's context; a null completion leaves it null, so reading context
        // later throws.
        _context = completion?.context
    }

    constructor(completion: Continuation<Any?>?, context: CoroutineContext?) : super(completion) {
        _context = context
    }

    override val context: CoroutineContext
        get() = _context!!

    @Transient
    var intercepted: Continuation<Any?>? = null

    override fun releaseIntercepted() {
        val intercepted = intercepted
        if (intercepted != null && intercepted !== this) {
            context[ContinuationInterceptor]!!
                .releaseInterceptedContinuation(intercepted)
        }
        this.intercepted = CompletedContinuation
    }

    private val _context: CoroutineContext?
}
