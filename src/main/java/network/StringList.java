package network;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public class StringList extends ArrayList<String> {
    /**
     * Compares elements with equals().
     *
     * @return index of the first element equal to key; -1 if not found
     */
    public int findIndex(@NonNull String key) {
        for (int i = 0; i < size(); i++) {
            String s = get(i);
            // Null elements are skipped rather than compared, so they never match and never throw.
            if (s != null && s.equals(key)) {
                return i;
            }
        }
        return -1;
    }
}
