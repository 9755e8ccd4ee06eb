/*
 * Holds a string value with an integer type; toString returns the value itself only for type 3 and
 * Object's default form for every other type.
 */
package app.util;

public class TaggedValue {

    public final int type;
    public final String value;

    /**
     * Every type, including unlisted ones, stores value unchanged.
     */
    public TaggedValue(String value, int type) {
        this.type = type;
        switch (type) {
            case 1:
                this.value = value;
                break;
            case 2:
                this.value = value;
                break;
            case 3:
                this.value = value;
                break;
            default:
                this.value = value;
        }
    }

    @Override
    public String toString() {
        switch (this.type) {
            case 3:
                return this.value;
            default:
                return super.toString();
        }
    }
}
