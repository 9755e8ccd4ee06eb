/*
 * Gives an intercepted continuation a fixed arity so it can act as a function object; with no
 * completion, toString renders it through Reflection.
 */
package app.coroutines.base

import app.jaltenia.FunctionWithArity
import app.jaltenia.Reflection
import kotlin.coroutines.Continuation

internal abstract class LambdaContinuation(private val arity: Int, completion: Continuation<Any?>?) :
    InterceptedContinuation(
        completion
    ), FunctionWithArity<Any?> {
    override fun getArity(): Int = arity
    override fun toString(): String = if (completion == null) Reflection.renderLambdaToString(this) else super.toString()
}
