/*
 * Picks the Kotlin reflection factory once, at class load. The full implementation is loaded by
 * name when it is present and castable, and otherwise the plain ReflectionFactory is used.
 * emptyArray is a shared zero-length KClass array.
 */
package app.jaltenia;

import kotlin.jvm.internal.ReflectionFactory;
import kotlin.reflect.KClass;

public class ReflectionHolder {
    public static final ReflectionFactory reflectionFactory;
    public static final KClass[] emptyArray;

    static {
        ReflectionFactory tmp = null;
        try {
            tmp = (ReflectionFactory) Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance();
        } catch (ClassCastException|ClassNotFoundException|InstantiationException|IllegalAccessException exception) {
            // full reflection is not available; the plain factory is used below
        }
        reflectionFactory = tmp != null ? tmp : new ReflectionFactory();
        emptyArray = new KClass[0];
    }
}
