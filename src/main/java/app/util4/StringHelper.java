/*
 * String helpers: an equality test with optional case folding, formatting in the default locale,
 * and a brace-wrapped, comma-separated rendering of varargs.
 */
package app.util4;

import androidx.annotation.NonNull;

import app.common.ErrorLogger;

import java.util.Locale;

public class StringHelper
{

    public static boolean equalsWithCaseOption(@NonNull String source, @NonNull String other,
                                               boolean needCase)
    {

        // The case-insensitive path lowercases both sides with the root locale before
        // comparing.
        if (needCase) return source.equals(other);
        else return source.toLowerCase(Locale.ROOT).equals(other.toLowerCase(Locale.ROOT));
    }

    public static String formatLocale(String format, Object... args)
    {
        // Number formatting follows the device's default locale, so the output may vary with the
        // device setting.
        return String.format(Locale.getDefault(), format, args);
    }

    @NonNull
    public static String arrayToString(@NonNull Object... objs)
    {
        // Example: (1, "a", null) gives {1, a, null}, and no arguments give {}.
        StringBuilder retSb = new StringBuilder("{");

        if (objs.length > 0)
            try
            {
                for (int i = 0; i < objs.length - 1; i++)
                {
                    retSb.append(objs[i]);
                    retSb.append(", ");
                }
                retSb.append(objs[objs.length - 1]);
            }
            catch (Exception e)
            {
                // An exception from an element's toString is logged, and the partial text still
                // gets its closing brace.
                ErrorLogger.logWithException("objArrToString(): e = ", e, "Sam-E");
            }

        retSb.append("}");

        return retSb.toString();
    }
}
