/*
 * Holds four Numbers, filled from left, top, right and bottom integers in that order.
 */
package app.math;

import androidx.annotation.NonNull;

public class QuadValue {

    @NonNull public Number first;
    @NonNull public Number second;
    @NonNull public Number third;
    @NonNull public Number fourth;

    public QuadValue(@NonNull Integer left, @NonNull Integer top, @NonNull Integer right, @NonNull Integer bottom) {
        this.first = left;
        this.second = top;
        this.third = right;
        this.fourth = bottom;
    }
}
