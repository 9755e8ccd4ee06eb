package app.library2;

import java.util.ArrayList;

/**
 * All (local) favorite data records as one list.
 */
public class LocalFavoriteList extends ArrayList<LocalFavorite> {}
