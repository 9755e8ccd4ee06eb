/*
 * Pair of Numbers that can be scaled in place by a factor. The scaling methods cast both values to
 * Float, so they only take effect on pairs built with float values. The objType constructor
 * decides, through its type check, whether both zeros are Float or Integer.
 */
package app.math;

import androidx.annotation.NonNull;

import app.common.ErrorLogger;

public class FloatPair extends Pair<Number> {

    // Types 2 and 4 hold float values, all other types integer values.
    public FloatPair(final int objType) {
        super(
                (objType == 2 || objType == 4) ? (Number) 0.0f : (Number) 0,
                (objType == 2 || objType == 4) ? (Number) 0.0f : (Number) 0
        );

    }

    @NonNull
    public FloatPair scaleWidthHeight(final float factor) {
        try {
            // E.g. factor 2 on (1.5f, 3f) gives (3f, 6f); an Integer value makes the cast throw
            // ClassCastException, which is logged, and any value not yet assigned stays as it was.
            this.first = (Float) this.first * factor;
            this.second = (Float) this.second * factor;
        } catch(Exception e) {
            ErrorLogger.logWithException("WHF.multiply(): e = ", e, "Dev-E");
        }

        // Returns the same instance so calls can be chained.
        return this;
    }

    @NonNull
    public FloatPair scaleXY(final float factor) {
        try {
            this.first = (Float) this.first * factor;
            this.second = (Float) this.second * factor;
        } catch(Exception e) {
            ErrorLogger.logWithException("XYF.multiply(): e = ", e, "Dev-E");
        }

        return this;
    }

    public FloatPair(Float arg1, Float arg2) {
        super(arg1, arg2);
    }

    public FloatPair(Integer arg1, Integer arg2, int objType) {
        super(arg1, arg2);
    }
}
