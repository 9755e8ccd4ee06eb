package reader;

/**
 * Listens to the flags of a token list. The reader hands none to its lists yet.
 */
public interface TokenListener {
}
