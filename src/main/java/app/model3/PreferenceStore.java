package app.model3;

import androidx.annotation.Nullable;

/**
 * Getters and setters for a set of int and string values.
 */
public interface PreferenceStore
{
    // -----------------------------------------------------------------------------------
    int     getIndex();
    int     getLimit();
    int     getScore();

    void setIndex(int value);
    void setLimit(int value);
    void setScore(int value);

    /**
     * Title and note may be null. The int getters have no absent case.
     */
    @Nullable String getTitle();
    @Nullable String getNote();

    void setTitle(@Nullable String value);
    void setNote(@Nullable String value);
}
