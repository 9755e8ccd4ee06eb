/*
 * A read-only contract for list rows: a spacing value, a non-null title and description, and an
 * enabled flag.
 */
package app.model3;

import androidx.annotation.NonNull;

/**
 * An item shown in a list.
 */
public interface ListItem
{
    // -----------------------------------------------------------------------------------
    int     getSpacing();
    @NonNull String  getTitle();
    @NonNull String  getDescription();
    boolean isEnabled();
}
