/*
 * Value type that takes four float edges in top, bottom, left, right order.
 */
package app.media.view;

public class FloatBounds {

    public FloatBounds(float top2, float bottom2, float left2, float right2) {
    }

}
