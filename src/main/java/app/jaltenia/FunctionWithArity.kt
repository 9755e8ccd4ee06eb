/*
 * Declares getArity, the arity a function object reports; AbstractLambda implements it.
 */
package app.jaltenia

interface FunctionWithArity <out R> {
    public fun getArity(): Int
}
