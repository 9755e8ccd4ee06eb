/*
 * Runs a suspending block on one receiver under an explicitly given context, as a two-step state
 * machine over label.
 */
package app.coroutines.lambda

import app.coroutines.base.InterceptedContinuation
import app.util.AppUtils
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

internal class ContextReceiverSuspendLambda(
    completion: Continuation<Any?>?,
    context: CoroutineContext?,
    private val block: (Any?, Continuation<Any?>) -> Any?,
    private val receiver: Any?
) : InterceptedContinuation(completion, context) {
    // 0: not started, 1: block invoked, 2: resumed after suspension
    private var label = 0

    override fun invokeSuspend(result: Any?): Any? {
        return when (label) {
            0 -> {
                // Label moves before the call, so if the block suspends, the later resume lands in
                // branch 1 and returns its value.
                label = 1
                // A failed result passed to the first resume is rethrown before the block runs.
                AppUtils.throwIfFailure(result)
                block.invoke(receiver, this)
            }
            1 -> {
                label = 2
                AppUtils.throwIfFailure(result)
                result
            }
            else -> throw IllegalStateException("This coroutine had already completed")
        }
    }
}
