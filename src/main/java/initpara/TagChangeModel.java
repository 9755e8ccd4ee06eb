package initpara;

import reader.model.BaseEntry;

/**
 * Selects the tag with this id on the news page.
 */
public class TagChangeModel extends BaseEntry {
    public final int index;

    public TagChangeModel(int index) {
        this.index = index;
    }
}
