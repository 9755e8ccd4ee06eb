package reader;

/**
 * Listens to the pages a search task finds. The code only names this type: nothing implements it
 * and the reader hands none to its searches.
 */
public interface PageListener {
}
