/*
 * Declares a two-argument functional interface that callers invoke like a plain function.
 */
package app.function

fun interface BiCallback<P1, P2, out R> { operator fun invoke(p1: P1, p2: P2): R }
