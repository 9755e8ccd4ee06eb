package app.list;

/**
 * A list row that carries its view type.
 */
public class TypedItem {

    public final int type;

    public TypedItem(int type) {
        this.type = type;
    }
}
