/*
 * Base for lambdas that report a fixed arity and render through ReflectionHolder's reflection
 * factory.
 */
package app.jaltenia

import java.io.Serializable

internal abstract class AbstractLambda <out R> protected constructor (private val arity: Int) : FunctionWithArity<R>, Serializable
{
    override fun getArity(): Int {

        return arity
    }

    override fun toString(): String {
        return ReflectionHolder.reflectionFactory.renderLambdaToString(this)
    }
}
