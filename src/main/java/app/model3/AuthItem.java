package app.model3;

/**
 * A {@link ListItem} that also carries authentication data.
 */
public interface AuthItem extends ListItem
{
    // -----------------------------------------------------------------------------------
    String getSessionId();
    /**
     * Unlike ListItem's title and description, these three are not marked non-null.
     */
    String getAuth();
    String getAccountName();
}
