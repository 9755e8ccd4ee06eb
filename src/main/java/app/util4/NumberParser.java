/*
 * Float parsing with a fallback: a null or unparsable s yields defaultValue instead of an
 * exception.
 */
package app.util4;

import androidx.annotation.Nullable;

public class NumberParser
{

    public static float parseFloatOr(@Nullable String s, float defaultValue)
    {

        try
        {
            return Float.parseFloat(s);
        }
        catch (NullPointerException | NumberFormatException e)
        {
            return defaultValue;
        }
    }

}
