package app.model3;

/**
 * An item with an id and a name.
 */
public interface Identifiable
{
    // -----------------------------------------------------------------------------------
    int getId();
    /**
     * This has no nullness annotation, so callers must allow for a null name.
     */
    String getName();
}
