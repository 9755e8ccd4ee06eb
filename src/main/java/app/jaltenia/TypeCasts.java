/*
 * Returns an object unchanged when its Kotlin function arity equals the one asked for, and
 * otherwise throws a ClassCastException that names FunctionN.
 */
package app.jaltenia;

import app.util6.Intrinsics;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionBase;

public class TypeCasts
{
    public static Object checkCast(Object obj, int arity) {
        int funArity; {
            if (obj instanceof FunctionBase) {
                funArity = ((FunctionBase) obj).getArity();
            } else if (obj instanceof Function0) {
                funArity = 0;
            } else if (obj instanceof Function1) {
                funArity = 1;
            } else {
                // Anything that is not FunctionBase, Function0 or Function1 counts as arity 2,
                // null included. So checkCast(null, 2) returns null, while any other arity throws
                // a NullPointerException at obj.getClass().
                funArity = 2;
            }
        }
        boolean matches = arity == funArity;

        if(matches) {
            return obj;
        }
        else {
            // For example, a Function1 checked against arity 2 gets the message "<class> cannot be
            // cast to kotlin.jvm.functions.Function2".
            ClassCastException e = new ClassCastException(obj.getClass().getName() + " cannot be cast to " + ("kotlin.jvm.functions.Function" + arity));
            Intrinsics.trimStackTrace(e, TypeCasts.class.getName());
            throw e;
        }
    }
}
