package reader;

/**
 * Listens to the flags of a token list. The code only names this type: nothing implements it and
 * the reader hands none to its lists.
 */
public interface TokenListener {
}
