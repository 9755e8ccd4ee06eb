/*
 * Axis-aligned rectangle stored as two mutable corner pairs, topLeft and bottomRight. Setters and
 * getters read and write each edge as a float.
 */
package app.geometry;

import androidx.annotation.NonNull;

import app.util4.StringHelper;
import app.math.FloatPair;

public class FloatRect {

    /**
     * 左上角
     */
    @NonNull
    public final FloatPair topLeft = new FloatPair(4);

    /**
     * 右下角
     */
    @NonNull
    public final FloatPair bottomRight = new FloatPair(2);

    public FloatRect() {
    }

    /**
     * The arguments fill the edges in left, top, right, bottom order.
     */
    public FloatRect(float left, float top, float right, float bottom) {
        topLeft.first = left;
        topLeft.second = top;
        bottomRight.first = right;
        bottomRight.second = bottom;
    }

    /**
     * Copies edge by edge through the getters and setters, so only the four float values move and
     * each rectangle keeps its own corner pairs.
     */
    public void copyFrom(@NonNull FloatRect other) {
        setLeft(other.getLeft());
        setTop(other.getTop());
        setRight(other.getRight());
        setBottom(other.getBottom());
    }

    /**
     * Each getter casts the stored pair value to Float and unboxes it.
     */
    public float getBottom() {
        return (Float) bottomRight.second;
    }

    /**
     * The int cast truncates toward zero: 3.9f gives 3 and -3.9f gives -3.
     */
    public int getBottomInt() {
        return (int) getBottom();
    }

    public float getRight() {
        return (Float) bottomRight.first;
    }

    public int getRightInt() {
        return (int) getRight();
    }

    public float getLeft() {
        return (Float) topLeft.first;
    }

    public float getTop() {
        return (Float) topLeft.second;
    }

    public void setBottom(float bottom) {
        bottomRight.second = bottom;
    }

    public void setRight(float right) {
        bottomRight.first = right;
    }

    public void setLeft(float left) {
        topLeft.first = left;
    }

    public void setTop(float top) {
        topLeft.second = top;
    }

    @Override
    @NonNull
    public String toString() {
        // The text is built from the two corner pairs, top-left first.
        return StringHelper.arrayToString(topLeft, bottomRight);
    }

    /**
     * Performs the same per-edge copy as copyFrom.
     */
    public FloatRect(@NonNull FloatRect other) {
        setLeft(other.getLeft());
        setTop(other.getTop());
        setRight(other.getRight());
        setBottom(other.getBottom());
    }
}
