/*
 * Same two-step state machine as the context-receiver variant, but built on SuspendLambdaBase and
 * requiring a non-null completion.
 */
package app.coroutines.lambda

import app.coroutines.base.SuspendLambdaBase
import app.util.AppUtils
import kotlin.coroutines.Continuation

internal class ReceiverSuspendLambda(
    completion: Continuation<Any?>,
    private val block: (Any?, Continuation<Any?>) -> Any?,
    private val receiver: Any?
) : SuspendLambdaBase(completion) {
    // 0: not started, 1: block invoked, 2: resumed after suspension
    private var label = 0

    override fun invokeSuspend(result: Any?): Any? {
        return when (label) {
            0 -> {
                label = 1
                AppUtils.throwIfFailure(result)
                // Whatever the block returns, a value or a suspension signal, goes straight back
                // to the caller of invokeSuspend.
                block.invoke(receiver, this)
            }
            1 -> {
                label = 2
                // A resumption carrying a failure rethrows it instead of completing with it.
                AppUtils.throwIfFailure(result)
                result
            }
            else -> throw IllegalStateException("This coroutine had already completed")
        }
    }
}
