package reader;

/**
 * Listens to the pages a search task finds. The reader hands none to its searches yet.
 */
public interface PageListener {
}
