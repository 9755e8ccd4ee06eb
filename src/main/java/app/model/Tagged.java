package app.model;

/**
 * Pairs an integer id with a text label.
 */
public class Tagged {

    public String label;

    public int id;

    /**
     * Nothing is checked: label may be null and id is stored as given.
     */
    public Tagged(int id, String label) {
        this.id = id;
        this.label = label;
    }
}
