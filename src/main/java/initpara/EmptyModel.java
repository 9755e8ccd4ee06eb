package initpara;

import reader.model.BaseEntry;

/**
 * A store page opened with nothing more to do.
 */
public class EmptyModel extends BaseEntry {
}
