/*
 * Abstract base holding an ordered list of key/value entries and a selected index that starts at
 * -1.
 */
package app.common;

import java.util.ArrayList;
import java.util.List;

public abstract class EntryList
{

    public class KeyValue
    {
        public String   key;
        public Object   value;
    }


    public final List<KeyValue> entries = new ArrayList<>();
    public int   selectedIndex = -1;

}
