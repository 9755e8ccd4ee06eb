/*
 * Base for callbacks that carry an immutable int token fixed at construction.
 */
package reader.notes;

public abstract class TokenHolder {
    public final int token;

    public TokenHolder(int token) {
        this.token = token;
    }
}
