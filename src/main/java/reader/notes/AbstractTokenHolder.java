/*
 * Abstract TokenHolder adding nothing; the constructor only forwards the token.
 */
package reader.notes;

public abstract class AbstractTokenHolder extends TokenHolder {
    public AbstractTokenHolder(int token) {
        super(token);
    }
}
